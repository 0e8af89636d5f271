/*
 * Shows a paged list of artists, either for the category id passed in the launching intent or for
 * a search keyword, and opens the audio list of the artist the user taps. onCreate reads the
 * intent, sets up the views and, when the network is up, calls loadArtists. loadArtists posts the
 * body from buildRequestJson to a URL ending in the current page, and MyResponseListener hands the
 * reply to handleResponse, which appends artists to artistList and advances page. Swiping up at
 * the bottom of the list loads the next page through onRefresh. Submitting a search starts this
 * activity again with a search intent, and the running instance finishes itself in startActivity.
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
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.adapter.SeeAllArtistAdapter;
import com.bit.thansin.objects.ArtistObj;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.InfoUtil;
import com.bit.thansin.util.MusicCategoryType;
import com.bit.thansin.util.MusicType;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.ProgressWheel;
import com.bit.thansin.util.Util;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeAllArtistAudio extends AppCompatActivity implements SwipyRefreshLayout.OnRefreshListener {

    //Data
    private Context context;
    /**
     * Owned by this activity and handed to the adapter as the same instance, so handleResponse
     * only appends to it and calls notifyDataSetChanged; replacing it with a new list would leave
     * the adapter showing the old one.
     */
    private ArrayList<ArtistObj> artistList;
    private TextView messageText;
    private BroadcastReceiver receiver;
    private SharedPreferences preferences;

    //Views
    private ProgressWheel progressWheel;
    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private SeeAllArtistAdapter adapter;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private Menu menu;

    /**
     * Result code of the latest reply: 1 means artists were returned and 2 means no data.
     * MyResponseListener reads it after handleResponse to decide whether the message text stays
     * visible.
     */
    private int resultCode = 0;
    private String url = "";
    /**
     * Next page to request, starting at 1. It only advances on a reply with result 1, so a failed
     * or empty load asks for the same page again on the next swipe.
     */
    private int page = 1;
    private int itemCount = 0;
    private int unusedCounter = 0;
    private int musicType = 0;

    private boolean resumed = true;
    private int retryCount = 0;

    //Search
    private SearchManager searchManager;
    private SearchView searchView;
    /**
     * Chosen by handleIntent from the intent action. It picks the search URL and keywords body
     * over the category URL and tag id, and on item click it sends the search-artist type instead
     * of musicType.
     */
    private boolean searching = false;
    private String query = "";

    private boolean unusedFlag = false;
    private String unusedText = "";
    private boolean unusedEnabled = false;

    private boolean unusedActive = false;

    private ThanSinApplication app;

    /**
     * Lets the search guide show at most once per activity instance, and only when the activity is
     * not already showing search results.
     */
    private boolean showGuide = true;

    /**
     * Sets searching and query from an intent, both when the activity is created and when a new
     * intent arrives in onNewIntent.
     */
    private void handleIntent(Intent intent) {
        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String s = intent.getStringExtra(SearchManager.QUERY);
            searching = true;
            query = s;
            // Removes zero-width space (U+200B) and zero-width non-joiner (U+200C) characters, so
            // these invisible characters in typed text do not end up in the keywords sent to the
            // server.
            query = query.replace("\u200B", "");
            query = query.replace("\u200C", "");
        }else {
            searching = false;
        }
    }

    //Setup Toolbar in activity
    public void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout);
        getSupportActionBar().setElevation(0);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        // The layout only refreshes from the bottom, so each pull fetches the page after the ones
        // already shown.
        loadArtists();
    }

    /**
     * Parses one page of the reply into artistList. With result 1 every entry in "lists" becomes
     * an ArtistObj and page is advanced. With result 2 the server message is shown only when
     * nothing has loaded yet, so reaching the end of a long list stays silent. A missing required
     * field throws JSONException and stops the loop: artists already added stay in the list, page
     * is not advanced and the adapter is not notified.
     */
    public void handleResponse(JSONObject json){
        try {
            // 1 - success, 2 - no data
            resultCode = json.getInt("result");
            String message = json.getString("message");

            if(resultCode == 1){
                JSONArray jsonArray = json.getJSONArray("lists");
                for (int i = 0; i<jsonArray.length();i++) {
                    JSONObject objJson = jsonArray.getJSONObject(i);
                    ArtistObj artistObj = new ArtistObj();
                    artistObj.setId(objJson.getString("id"));
                    artistObj.setName(objJson.getString("artist_name"));
                    artistObj.setNameMm(objJson.getString("artist_name_mm"));
                    artistObj.setNameUnicode(objJson.getString("artist_name_unicode"));
                    artistObj.setGroup(objJson.getInt("artist_group"));
                    // The thumbnail is optional: if it is missing, the artist is still added, just
                    // without a thumb.
                    try{
                        artistObj.setThumb(objJson.getString("thumb"));
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }

                    artistObj.setActive(objJson.getInt("artist_active"));
                    artistList.add(artistObj);

                }
                if(messageText.isShown()){
                    messageText.setVisibility(View.INVISIBLE);
                }
                page++;
            }else if(resultCode == 2){
                if(artistList.isEmpty()){
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText(""+message);
                }
            }
            // Safe to run before the adapter exists only because Volley delivers replies on the
            // main thread, which happens after onCreate has created the adapter.
            adapter.notifyDataSetChanged();

        } catch (NumberFormatException e){
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the URL from a base link stored in preferences plus "/" and the page number. For
     * example, with page 1 the first request goes to the base link followed by "/1", and after a
     * successful reply the next swipe requests "/2". This relies on preferences having been
     * assigned, which onCreate does before its first call.
     */
    public void loadArtists() {
        if(searching){
            url = preferences.getString(Constants.searchLink, "https://app-backend.example/api/search");
        }else {
            url = preferences.getString(Constants.homeScreenCategory, "https://app-backend.example/api/home_screen_category");
        }
        url += "/" + page;

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, buildRequestJson(),new MyResponseListener(), new MyErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getApplicationContext());
            }
        };
        // Waits 20000 ms and makes no retries, so a timeout goes straight to MyErrorListener.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag groups this request under the see-all key in the application's shared queue.
        jsonRequest.setTag(Constants.seeAllRequest);
        app.addToRequestQueue(jsonRequest, Constants.seeAllRequest);
    }

    //Request body sent to the server
    public JSONObject buildRequestJson(){
        // Reloads preferences from the application context, so the body always reflects the stored
        // account values at the time of the request.
        preferences = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        JSONObject json = new JSONObject();
        //Search requests send the keywords, others the tag id
        try {
            json.put("google_id", preferences.getString("GOOGLE_ID", ""));
            json.put("google_email",preferences.getString("GOOGLE_EMAIL", ""));
            json.put("email", preferences.getString("WUNZINN_ACC_EMAIL", ""));
            json.put("facebook_id", preferences.getString("FACEBOOK_ID", ""));
            json.put("udid", Util.getUdid(context));
            json.put("login_type", preferences.getInt("LOGIN_IN_TYPE", 0));
            json.put("device_size", preferences.getString(Constants.screenSizeKey,""));
            // The platform is sent as the fixed number 2.
            json.put("platform", 2);
            json.put("sub_id", "" + preferences.getString("MCONNECT_ID", ""));
            // A search sends the artist music type with the cleaned query, while a category
            // listing sends only musicType as the tag id.
            if(searching){
                json.put("type", MusicType.ARTIST);
                json.put("keywords", query);
            }else {
                json.put("app_tag_id", musicType);

            }


            APPLog.verbose("Search see all request json", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public ArrayList<ArtistObj> getArtistList(){
        return artistList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recent_premium);
        context = getApplicationContext();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setting toolbar
        setSupportActionBar(toolbar);
        setupActionBar();

        //Toolbar back button closes the activity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //Music type passed in by the caller, sent as the tag id
        try {
            // Defaults to 0 when the caller did not pass MUSIC_TYPE.
            musicType = getIntent().getIntExtra("MUSIC_TYPE", 0);

        }catch (Exception e){
            e.printStackTrace();
        }

        //Get Query for Checking Search Text for Search API
        handleIntent(getIntent());

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
        artistList = new ArrayList<ArtistObj>();
        Util.trackScreen(context, "Search by Artist");
        // Assigned here before loadArtists reads the base links from it.
        preferences = getSharedPreferences("thansin", Context.MODE_PRIVATE);
        listView = (ListView) findViewById(R.id.listView);

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Restricts the gesture to pulling up from the bottom, which is how the next page is
        // requested.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        refreshLayout.setColorSchemeResources(
                R.color.Orange,
                R.color.MediumTurquoise,
                R.color.CornFlowerBlue,
                R.color.MediumSlateBlue);

        messageText = (TextView)findViewById(R.id.message_text);

        progressWheel = (ProgressWheel)findViewById(R.id.fav_refresh);
        progressWheel.setVisibility(View.GONE);

        //Set the embedded font if enabled
        if(preferences.getBoolean(Constants.isEmbed, true))
            messageText.setTypeface(Util.getZawgyiTypeface(context));
        messageText.setTextSize(25);
        messageText.setText(context.getResources().getString(R.string.loading_data));

        app = (ThanSinApplication) getApplicationContext();
        app.getRequestQueue();

        //Check network for Loading Data
        if(NetworkListener.isConnected(context)){
            progressWheel.setVisibility(View.VISIBLE);
            loadArtists();
            refreshLayout.setRefreshing(true);
            messageText.setVisibility(View.INVISIBLE);
        } else{
            refreshLayout.setRefreshing(false);
            messageText.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
        }


        //Adapter for the artist list
        adapter = new SeeAllArtistAdapter(context, artistList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes artistList directly, which lines up because the adapter
                // shows that same list.
                Util.trackScreen(context, "Artist Name : " +  artistList.get(position).getName());

                Intent intent = new Intent(SeeAllArtistAudio.this, SeeAllAudio.class);
                if(searching){
                    intent.putExtra("MUSIC_TYPE", MusicCategoryType.SEARCH_ARTIST);
                }else {
                    intent.putExtra("MUSIC_TYPE", musicType);

                }
                // Passes the artist id as an int, so the id string from the server must be a plain
                // decimal number, otherwise Integer.parseInt throws.
                intent.putExtra("CATEGORY_ISSUE_ID", Integer.parseInt(artistList.get(position).getId()));
                intent.putExtra("AUDIO_GROUP_ID", 0);
                intent.putExtra("AUDIO_GROUP_TYPE", 7);
                startActivity(intent);

                APPLog.error("Artist Obj", "" + artistList.get(position).toString());

            }
        });
        // Registers this activity with the application object; onResume does the same when the
        // activity returns to the foreground.
        app.setActivity(this);
        APPLog.error("Music Artist Search", searching + " keyword" + query);

    }

    //Search Initial Step
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.search_dialog, menu);

        searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        View plate = searchView.findViewById(R.id.search_plate);
        plate.setBackgroundColor(Color.TRANSPARENT);
        searchView.setQueryHint("Search Artist");

        // Runs when the search icon is tapped and shows the search guide the first time only.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showGuide) {
                    if (!searching) {
                        APPLog.error("Search", "Guide Show");
                        InfoUtil.showSearchGuide(SeeAllArtistAudio.this, preferences, MusicCategoryType.SEARCH_ARTIST);
                        showGuide = false;
                    }
                }else {
                    APPLog.error("Search", "Guide Show False");
                }
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Saves the submitted text to recent suggestions under the provider authority.
                // Mode 3 combines the query mode and the two-line mode flags. Returning false lets
                // the SearchView go on with its normal submit, which starts the search intent set
                // up below.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getApplicationContext(), "com.bit.thansin.util.SuggestionProvider", 3);
                suggestions.saveRecentQuery(query, null);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Points the search at this same activity class, so a submitted query arrives as an
        // ACTION_SEARCH intent for SeeAllArtistAudio and is read by handleIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SeeAllArtistAudio.class)));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.getArtistList().isEmpty()) {
            this.getArtistList().clear();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only updates searching and query; it does not reload the list.
        handleIntent(intent);
    }

    //Action for SearchView and Back navigation button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        if(item.getItemId() == R.id.action_search){
            APPLog.error("Action","Search");
        }else if(item.getItemId() == R.id.action_clear){
            APPLog.error("Action","Clear");
            // Clears every saved recent query from the suggestion provider, using the same
            // authority and mode used when queries are saved.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getApplicationContext(), "com.bit.thansin.util.SuggestionProvider", 3);
            suggestions.clearHistory();
        }


        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        System.gc();

    }

    //Activity Resumed or Foreground
    @Override
    protected void onResume() {
        super.onResume();
        // Set back to true when the activity returns to the foreground; onPause sets it to false.
        resumed = true;
        app.setActivity(this);



    }

    //Finish this activity when a search intent is started from it
    @Override
    public void startActivity(Intent intent) {
        // For a search intent this instance finishes before the new one is started, so the search
        // results replace the current list in the back stack instead of stacking on top of it.
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
            try{
                finish();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        super.startActivity(intent);
    }


    class MyErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Only stops the spinners: page and artistList stay as they were, so the next pull
            // asks for the same page again.
            refreshLayout.setRefreshing(false);
            progressWheel.setVisibility(View.GONE);
        }
    }

    class MyResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jResponse) {
            handleResponse(jResponse);
            refreshLayout.setRefreshing(false);
            progressWheel.setVisibility(View.GONE);
            // A no-data reply keeps whatever message handleResponse set, while any other result
            // hides the message text.
            if(resultCode == 2){
                // keep the no-data message as it is
            }else if(messageText.isShown()){
                messageText.setVisibility(View.INVISIBLE);
            }
        }
    }
}
