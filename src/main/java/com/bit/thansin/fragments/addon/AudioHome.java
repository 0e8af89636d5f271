/*
 * Runs an audio home screen: a list of publishers whose header holds a horizontal strip of the
 * latest audio items and links to see-all, free and premium listings. onCreate first fills both
 * lists from the local database, then each sync method posts a request when its preference flag
 * asks for a refresh and the device is online. Success replaces the stored rows, redraws that list
 * and clears the flag; failure sets the flag again. Tapping a latest item posts a detail request
 * whose parsed result opens the detail screen. One progress dialog is shared by all three request
 * kinds.
 */
package com.bit.thansin.fragments.addon;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.adapter.AudioPublisherListAdapter;
import com.bit.thansin.adapter.LatestAudioItemAdapter;
import com.bit.thansin.db.AudioPublisherDao;
import com.bit.thansin.db.LatestAudioDao;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.objects.AudioItemObj;
import com.bit.thansin.objects.AudioPublisherObj;
import com.bit.thansin.ui.view.PinnedHeaderListView;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.HorizontalListView;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioHome extends ActionBarActivity {
    private Toolbar mToolbar;
    private SharedPreferences prefs;
    private ThanSinApplication app;
    private ProgressDialog progressDialog;
    private View headerView;
    private PinnedHeaderListView publisherListView;
    private HorizontalListView latestListView;
    private LatestAudioDao latestAudioDao;
    private ArrayList<AudioItemObj> latestAudios;
    private LatestAudioItemAdapter latestAdapter;
    private AudioPublisherDao audioPublisherDao;
    private ArrayList<AudioPublisherObj> publishers;
    private TextView titleView, subtitleView, seeAllView;
    /**
     * Replaced by parseDetail with a fresh object on every detail response, then read by
     * DetailResponseListener to build the extra for the detail screen.
     */
    private AudioEntity audioEntity;
    /**
     * Set from the "result" field of each detail response; only the value 1 leads to opening the
     * detail screen.
     */
    private int resultCode = 0;
    private RelativeLayout freeLayout, premiumLayout;
    private SearchView searchView;
    private SearchManager searchManager;
    private Menu menu;
    /**
     * True between onResume and onPause.
     */
    private boolean visible = true;
    private BroadcastReceiver localReceiver;

    /**
     * Must run after setSupportActionBar in onCreate so these settings apply to the toolbar: up
     * arrow, custom header view, a solid yellow background and no elevation shadow.
     */
    public void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar_spinner_header);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#EBC02E")));
        getSupportActionBar().setElevation(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_home);
        app = (ThanSinApplication) getApplicationContext();
        // Called for its effect on the application; the returned queue is not kept here.
        app.getRequestQueue();
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        setupActionBar();
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Util.trackScreen(getApplicationContext(), "Audio");
        prefs = getSharedPreferences("thansin", MODE_PRIVATE);
        // The dialog is made whether or not the device is online: loadDetail shows it for a cached
        // latest item even when the screen opened offline.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
        publisherListView = (PinnedHeaderListView) findViewById(R.id.pinned_lv);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so the view can be attached later as the list header by
        // addHeaderView.
        headerView = inflater.inflate(R.layout.header, null, false);
        titleView = (TextView) headerView.findViewById(R.id.title);
        subtitleView = (TextView) headerView.findViewById(R.id.subtitle);
        seeAllView = (TextView) headerView.findViewById(R.id.see_all);


        freeLayout = (RelativeLayout) headerView.findViewById(R.id.free_layout);
        premiumLayout = (RelativeLayout) headerView.findViewById(R.id.preminum_layout);


        // See-all opens only when online, while the free and premium links below open regardless
        // of network state.
        seeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkListener.isOnline(getApplicationContext())) {
                    Util.trackScreen(getApplicationContext(), "Audio see all");
                    Intent intent = new Intent(getApplicationContext(), SeeAllAudio.class);
                    startActivity(intent);
                }
            }
        });
        freeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.trackScreen(getApplicationContext(), "Audio free");
                Intent intent = new Intent(getApplicationContext(), SeeAllAudio.class);
                // The presence of this boolean extra is all that distinguishes the free listing
                // from the plain see-all one; premium uses its own key the same way.
                intent.putExtra("BY_FREE", true);
                startActivity(intent);
            }
        });

        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.trackScreen(getApplicationContext(), "Audio Premium");
                Intent intent = new Intent(getApplicationContext(), SeeAllAudio.class);
                intent.putExtra("BY_PREMINUM", true);
                startActivity(intent);
            }
        });

        titleView.setText(getApplicationContext().getResources().getString(R.string.see_all_latest_audio));
        subtitleView.setText(getApplicationContext().getResources().getString(R.string.see_all_audiobook));
        // The preference defaults to true, so the Zawgyi typeface is applied unless it has been
        // explicitly set to false.
        if (prefs.getBoolean(Constants.isEmbed, true)) {
            titleView.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
            subtitleView.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
        }
        latestListView = (HorizontalListView) headerView.findViewById(R.id.latest_list);
        latestListView.setPinnedHeaderListView(publisherListView);
        latestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes latestAudios directly because this listener belongs to the
                // horizontal strip, not the outer list, so no header offset applies;
                // showLatestAudio always replaces the list and its adapter together, keeping index
                // and data in step.
                loadDetail("audiobook", latestAudios.get(i).getId());
            }
        });
        publisherListView.addHeaderView(headerView);
        // Cached rows are shown first so the screen has content while the sync requests are in
        // flight; their success handlers redraw the lists.
        showLatestAudio();
        showPublishers();
        syncLatestAudio();
        syncPublishers();
        // Repeated in onResume so the application holds this screen again whenever it returns to
        // the foreground.
        app.setActivity(this);
    }

    /**
     * Unlike the sync methods this does not check connectivity first; when the request fails,
     * DetailErrorListener still hides the dialog shown here.
     */
    public void loadDetail(String type, String id) {
        // The endpoint comes from preferences and defaults to an empty string when none is stored.
        String url = prefs.getString(Constants.issueDetail, "");
        JsonObjectRequest jr = new JsonObjectRequest(url, buildDetailParams(type, id),
                new DetailResponseListener(), new DetailErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getApplicationContext());
            }
        };
        // The same tag is set on the request and passed to the queue so the request can be found
        // by it later.
        jr.setTag(Constants.audioDetailRequest);
        app.addToRequestQueue(jr, Constants.audioDetailRequest);
        progressDialog.show();
    }

    /**
     * Only hides the dialog; a failed detail lookup opens nothing and leaves no flag for a retry.
     */
    class DetailErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            progressDialog.dismiss();
        }
    }

    /**
     * Parses into audioEntity and resultCode and, when the result is 1, passes that entity to
     * AudioDetail; putExtra accepts it, so AudioEntity is Serializable or Parcelable.
     */
    class DetailResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            progressDialog.dismiss();
            parseDetail(jsonObject);
            if (resultCode == 1) {
                if (audioEntity != null) {
                    Intent intent = new Intent(getApplicationContext(), AudioDetail.class);
                    intent.putExtra("AUDIO_DETAIL_OBJ", audioEntity);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Reads the nested "book" object only when "result" is 1; for any other result the fresh
     * entity stays empty.
     */
    public void parseDetail(JSONObject response) {
        try {
            audioEntity = new AudioEntity();
            resultCode = response.getInt("result");
            if (resultCode == 1) {
                JSONObject b = response.getJSONObject("book");
                audioEntity.idx = b.getString("idx");
                audioEntity.subCateId = b.getString("sub_cate_id");
                audioEntity.audioUniqIdx = b.getString("audio_uniq_idx");
                audioEntity.thumb = b.getString("thumb");
                audioEntity.photo = b.getString("photo");
                audioEntity.audioTitle = b.getString("book_name");
                audioEntity.author = b.getString("author");
                // Numeric fields arrive as strings and are converted here, for example "4.5"
                // becomes 4.5f and a "sample" of "1" becomes 1; a non-numeric value throws
                // NumberFormatException, leaving the entity filled only up to that field and
                // skipping the dismiss below.
                audioEntity.rating = Float.parseFloat(b.getString("rating"));
                audioEntity.rateCount = Float.parseFloat(b.getString("rate_count"));
                audioEntity.summary = b.getString("summary");
                audioEntity.sample = Integer.parseInt(b.getString("sample"));
                audioEntity.prefixCode = b.getString("prefix_code");
                audioEntity.rent = Integer.parseInt(b.getString("rent"));
                audioEntity.sale = Integer.parseInt(b.getString("sale"));
                audioEntity.fileSize = b.getString("file_size");
                audioEntity.price = "" + b.getString("prize");
                audioEntity.duration = b.getString("duration");
                audioEntity.isBuy = Integer.parseInt(b.getString("is_buy"));
                audioEntity.isRent = Integer.parseInt(b.getString("is_rent"));
                audioEntity.active = Integer.parseInt(b.getString("active"));
            }
            progressDialog.dismiss();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every stored publisher and installs a new adapter each call, so the list is rebuilt
     * from the database after every successful sync.
     */
    public void showPublishers() {
        audioPublisherDao = new AudioPublisherDao(app.getDatabaseHelper());
        publishers = new ArrayList<AudioPublisherObj>();
        publishers = audioPublisherDao.getAll();
        publisherListView.setAdapter(new AudioPublisherListAdapter(this, publishers));
    }

    /**
     * Called at start-up and again after saveLatestAudio, always replacing latestAudios and its
     * adapter as a pair.
     */
    public void showLatestAudio() {
        latestAudioDao = new LatestAudioDao(app.getDatabaseHelper());
        latestAudios = latestAudioDao.getLatestAudios();
        latestAdapter = new LatestAudioItemAdapter(this, latestAudios);
        latestListView.setAdapter(latestAdapter);
    }

    public void syncLatestAudio() {
        // The flag marks a pending refresh: the server is asked only while it is true, success
        // clears it, and a failed or offline attempt leaves it set so the next visit retries. Its
        // default is true, so the first visit fetches; Main sets it again for each session.
        if (prefs.getBoolean("SYNC_Audio_Latest", true)) {
            if (NetworkListener.isOnline(this)) {
                String url = prefs.getString(Constants.audioLatest, "");
                JsonObjectRequest jr = new JsonObjectRequest(url,
                        buildSyncParams(), new LatestResponseListener(),
                        new LatestErrorListener()) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Util.buildAuthHeaders(getApplicationContext());
                    }
                };
                jr.setTag(Constants.audioLatestRequest);
                app.addToRequestQueue(jr, Constants.audioLatestRequest);
                try {
                    // Both syncs can be queued at once; the isShowing check keeps them on the
                    // single shared dialog, and whichever handler runs first dismisses it even
                    // while the other request is still pending.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Leaves the refresh pending while offline so the next visit tries again.
                prefs.edit().putBoolean("SYNC_Audio_Latest", true).commit();
            }
        }
    }

    /**
     * Holds the identity fields shared by both sync requests, each read from preferences with an
     * empty-string or zero default; it also sends the app version code, which the detail
     * parameters do not.
     */
    public JSONObject buildSyncParams() {
        // Reopens the same preferences file, so prefs is set even if this is called before
        // onCreate assigns it.
        prefs = getSharedPreferences("thansin", MODE_PRIVATE);
        JSONObject parent = new JSONObject();
        try {
            parent.put("google_id", prefs.getString("GOOGLE_ID", ""));
            parent.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            parent.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            parent.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            parent.put("udid", Util.getUdid(this));
            parent.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            parent.put("device_size", prefs.getString(Constants.screenSizeKey, ""));
            parent.put("platform", 2);
            parent.put("version", Util.getVersionCode(this));
            parent.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parent;
    }

    /**
     * Same flow as syncLatestAudio but with its own flag, endpoint preference and request tag, so
     * the two lists refresh independently.
     */
    public void syncPublishers() {
        if (prefs.getBoolean("SYNC_Audio_Publisher", true)) {
            if (NetworkListener.isOnline(this)) {
                String url = prefs.getString(Constants.audioPublisher, "");
                JsonObjectRequest jr = new JsonObjectRequest(url,
                        buildSyncParams(), new PublisherResponseListener(),
                        new PublisherErrorListener()) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Util.buildAuthHeaders(getApplicationContext());
                    }
                };
                jr.setTag(Constants.audioPublisherRequest);
                app.addToRequestQueue(jr, Constants.audioPublisherRequest);
                try {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                prefs.edit().putBoolean("SYNC_Audio_Publisher", true).commit();
            }
        }
    }

    /**
     * Setting the flag back to true makes the next onCreate request the publishers again.
     */
    class PublisherErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefs.edit().putBoolean("SYNC_Audio_Publisher", true).commit();
        }
    }

    class PublisherResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            // The order matters: the rows are saved first so showPublishers reads the new data,
            // and the flag is cleared last, after savePublishers returns, whatever the response
            // held.
            savePublishers(jsonObject);
            showPublishers();
            prefs.edit().putBoolean("SYNC_Audio_Publisher", false).commit();
        }
    }

    /**
     * Mirrors PublisherErrorListener for the latest-audio flag, keeping that refresh pending for
     * the next visit.
     */
    class LatestErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefs.edit().putBoolean("SYNC_Audio_Latest", true).commit();
        }
    }

    /*
    * Latest Audio
    * */
    class LatestResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            // Same save, redraw, clear-flag order as the publisher handler, applied to the
            // latest-audio table and strip.
            saveLatestAudio(jsonObject);
            showLatestAudio();
            prefs.edit().putBoolean("SYNC_Audio_Latest", false).commit();
        }
    }

    /**
     * Empties the latest-audio table before parsing, so the stored rows always come from this
     * response alone; this response reports success in a "status" field, while publishers use
     * "result".
     */
    public void saveLatestAudio(JSONObject response) {
        try {
            latestAudioDao = new LatestAudioDao(app.getDatabaseHelper());
            try {
                app.getDatabaseHelper().clearLatestAudio();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response.getInt("status") == 1) {
                JSONArray data = response.getJSONArray("data");
                // Every field is required: if, say, the fourth of ten items lacks "checksum",
                // getString throws, the loop stops and only the first three items stay saved.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    AudioItemObj obj = new AudioItemObj();
                    obj.setId(item.getString("uniq_idx"));
                    obj.setTitle(item.getString("title"));
                    obj.setArtist(item.getString("author"));
                    obj.setPhoto(item.getString("photo"));
                    obj.setPrice(item.getString("price"));
                    obj.setFilesize(item.getString("filesize"));
                    obj.setDuration(item.getString("duration"));
                    obj.setChecksum(item.getString("checksum"));
                    obj.setActive(item.getInt("active"));
                    obj.setLike(item.getInt("likes"));
                    obj.setFinishLike(item.getInt("finish_like"));
                    latestAudioDao.saveAudio(obj);
                }
            }
            // Each path out of this method, normal or either caught exception, tries to hide the
            // shared dialog.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Follows the same clear-then-insert pattern as saveLatestAudio, storing only idx, gid and
     * name for each publisher.
     */
    public void savePublishers(JSONObject response) {
        try {
            audioPublisherDao = new AudioPublisherDao(app.getDatabaseHelper());
            try {
                app.getDatabaseHelper().clearAudioPublishers();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A result other than 1 still leaves the table empty, because it was cleared before
            // this check.
            if (response.getInt("result") == 1) {
                JSONArray data = response.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    AudioPublisherObj obj = new AudioPublisherObj();
                    obj.setIdx(item.getString("idx"));
                    obj.setGid(item.getString("gid"));
                    obj.setName(item.getString("name"));
                    audioPublisherDao.save(obj);
                }
            }
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Sends the same identity fields as buildSyncParams plus the item type, the item id as
     * "issue_id" and the stored "LINKED" flag, which defaults to false.
     */
    public JSONObject buildDetailParams(String type, String issueId) {
        prefs = getApplicationContext().getSharedPreferences("thansin", MODE_PRIVATE);
        JSONObject parent = new JSONObject();
        try {
            parent.put("google_id", prefs.getString("GOOGLE_ID", ""));
            parent.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            parent.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            parent.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            parent.put("udid", Util.getUdid(getApplicationContext()));
            parent.put("type", type);
            parent.put("issue_id", issueId);
            parent.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            parent.put("device_size", prefs.getString(Constants.screenSizeKey, ""));
            parent.put("platform", 2);
            parent.put("linked", prefs.getBoolean("LINKED", false));
            parent.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parent;
    }

    /**
     * The menu is kept in a field; the search view gets a transparent input background and is tied
     * to SeeAllAudio as its searchable component.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.audio_menu, menu);
        searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.findViewById(android.support.design.R.id.search_plate).setBackgroundColor(Color.TRANSPARENT);
        searchView.setQueryHint("Search Audio");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The submitted query is saved under the suggestion provider's authority;
                // onOptionsItemSelected clears history under that same authority.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getApplicationContext(),
                        "com.bit.thansin.util.SuggestionProvider", 3);
                suggestions.saveRecentQuery(s, null);
                // Returning false lets the SearchView carry out its default submit, which sends
                // the query to the searchable component set below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        searchView.setSearchableInfo(searchManager.getSearchableInfo(
                new ComponentName(this, SeeAllAudio.class)));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    /**
     * Home closes the screen; the search item is only logged; the clear item erases stored search
     * suggestions. Every item still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        if (item.getItemId() == R.id.search) {
            APPLog.error("Action", "Search");
        } else if (item.getItemId() == R.id.clear) {
            APPLog.error("Action", "Clear");
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getApplicationContext(),
                    "com.bit.thansin.util.SuggestionProvider", 3);
            suggestions.clearHistory();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the screen as not visible and asks the runtime for a garbage collection, which is only
     * a hint.
     */
    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
        System.gc();
    }

    /**
     * Marks the screen visible again and makes it the application's current activity once more.
     */
    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        app.setActivity(this);
    }
}
