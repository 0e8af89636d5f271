/*
 * Shows a list of character rows and pulls pages of artists from the server each time the user
 * swipes up from the bottom. onCreate reads the MUSIC_TYPE and CHARACTER_SEARCH_TYPE extras and
 * any search query. If the network is up, it then calls loadCharacters for page 1 before binding
 * the adapter to the list from SearchCharacterData. loadCharacters queues a Volley request whose
 * body comes from buildRequestParams. MyResponseListener passes the reply to handleResponse, which
 * appends one row per artist and advances page, while MyErrorListener only stops the spinners. The
 * page counter, the row list and resultCode are shared across these steps.
 */
package com.bit.thansin.fragments.addon;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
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
import com.bit.thansin.adapter.CharacterListAdapter;
import com.bit.thansin.objects.ArtistObj;
import com.bit.thansin.objects.CharacterSearchType;
import com.bit.thansin.objects.SearchCharacterData;
import com.bit.thansin.objects.SearchCharacterObj;
import com.bit.thansin.util.Constants;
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

public class SearchByCharacter extends AppCompatActivity implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Result code of the last reply; MyResponseListener reads it after handleResponse to decide
     * whether to hide the message.
     */
    private int resultCode = 0;
    private String url = "";
    /**
     * Next page to request; starts at 1 and only moves on after a reply with result 1, so a failed
     * or empty page is asked for again on the next swipe.
     */
    private int page = 1;
    private Context context;
    private int itemCount = 0;
    private int selectedIndex = 0;
    private int musicType = 0;
    private SharedPreferences preferences;
    private ArrayList<SearchCharacterObj> characters;
    private BroadcastReceiver receiver;
    private boolean resumed = true;
    private ProgressWheel progressWheel;
    private TextView messageView;
    private int retryCount = 0;
    private boolean isSearchIntent = false;
    private String searchQuery = "";
    private boolean isRefreshing = false;
    private SwipyRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;
    private String lastQuery = "";
    private boolean isFirstLoad = false;
    private boolean isLoadingMore = false;
    /**
     * Compared with CharacterSearchType values in onCreate, where it only picks a log line.
     */
    private int searchType = 0;
    private ListView resultList;
    private CharacterListAdapter adapter;
    private ThanSinApplication app;
    private Toolbar toolbar;

    // Stores the search query (without zero-width characters) when started by a search intent.
    private void parseIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            isSearchIntent = true;
            searchQuery = query;
            searchQuery = searchQuery.replace("\u200B","");
            searchQuery = searchQuery.replace("\u200C", "");
        }else {
            // Any other action clears the flag, including intents delivered later through
            // onNewIntent, but searchQuery keeps its earlier value.
            isSearchIntent = false;
        }
    }



    /**
     * Must run after setSupportActionBar, since getSupportActionBar returns null until a toolbar
     * is set; shows the up arrow and replaces the title area with toolbar_layout, drawn without a
     * shadow.
     */
    public void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout);
        getSupportActionBar().setElevation(0);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection where) {
        loadCharacters();
    }

    /**
     * Turns one server reply into rows: result 1 appends each artist in lists and advances page,
     * result 2 shows the server's message only when no rows exist yet, and any other code changes
     * nothing except the redraw.
     */
    public void handleResponse(JSONObject jsonObject) {
        try {
            // A missing key or wrong type throws JSONException, caught below; rows added before
            // the failure stay, but page is not advanced and the adapter is not notified.
            resultCode = jsonObject.getInt("result");
            String message = jsonObject.getString("message");

            if(resultCode == 1) {
                JSONArray lists = jsonObject.getJSONArray("lists");
                for(int i=0; i < lists.length(); i++) {
                    JSONObject list = lists.getJSONObject(i);
                    ArtistObj obj = new ArtistObj();
                    obj.setId(list.getString("id"));
                    obj.setName(list.getString("artist_name"));
                    obj.setNameMm(list.getString("artist_name_mm"));
                    obj.setNameUnicode(list.getString("artist_name_unicode"));
                    obj.setGroup(list.getInt("artist_group"));
                    // thumb has its own try, so an artist without it is still listed.
                    try {
                        obj.setThumb(list.getString("thumb"));
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    obj.setActive(list.getInt("artist_active"));
                    // each artist is listed under the characters by its name
                    SearchCharacterObj row = new SearchCharacterObj();
                    row.setId(obj.getId());
                    row.setName(obj.getName());
                    getCharacters().add(row);
                }
                if(messageView.isShown()) {
                    messageView.setVisibility(View.INVISIBLE);
                }
                // Example: after page 1 succeeds, page becomes 2 and the next loadCharacters call
                // ends its address with /2.
                page++;
            }else if(resultCode == 2) {
                //Message on the page
                if(getCharacters().isEmpty()){
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText("" + message);
                }
            }
            adapter.notifyDataSetChanged();
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public void loadCharacters () {
        // The base address comes from preferences under homeScreenCategory, with a built-in
        // default when none is stored; the page is appended as a path segment, so page 3 gives
        // base/3.
        url = preferences.getString(Constants.homeScreenCategory, "https://api.example/music/api/home_screen_category");
        url = url + "/" + page;
        // Passing a body makes Volley send this as a POST; the anonymous subclass adds the auth
        // headers from Util to the request.
        JsonObjectRequest jsObj = new JsonObjectRequest(url, buildRequestParams(), new MyResponseListener(), new MyErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getApplicationContext());
            }
        };
        // disable retry after timeout.
        jsObj.setRetryPolicy(new DefaultRetryPolicy( 20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //adding request into the application's request queue
        jsObj.setTag(Constants.categoryRequest);
        app.addToRequestQueue(jsObj, Constants.categoryRequest);
    }

    /**
     * Collects the stored account identifiers into the request body; each missing preference
     * becomes an empty string or 0, and a JSONException is only logged, so a partly filled object
     * can be returned.
     */
    public JSONObject buildRequestParams() {
        // Reopens the same thansin preferences file that onCreate opened and replaces the field.
        preferences= context.getSharedPreferences(
                "thansin", Context.MODE_PRIVATE);
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("google_id", preferences.getString("GOOGLE_ID", ""));
            jsObj.put("google_email", preferences.getString("GOOGLE_EMAIL", ""));
            jsObj.put("email", preferences.getString("WUNZINN_ACC_EMAIL", ""));
            jsObj.put("facebook_id", preferences.getString("FACEBOOK_ID", ""));
            jsObj.put("udid", Util.getUdid(context));
            jsObj.put("login_type", preferences.getInt("LOGIN_IN_TYPE", 0));
            jsObj.put("device_size", preferences.getString(Constants.screenSizeKey, ""));
            jsObj.put("platform", 2);
            // Concatenating with an empty string keeps sub_id a string value.
            jsObj.put("sub_id", ""+ preferences.getString("MCONNECT_ID", ""));
            // Carries the MUSIC_TYPE extra read in onCreate, or 0 when it is absent.
            jsObj.put("app_tag_id", musicType);

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj;
    }

    public ArrayList<SearchCharacterObj> getCharacters(){
        return characters;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_by_character_layout);
        context = getApplicationContext();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            Intent intents = getIntent();
            // Both extras default to 0 when absent.
            musicType = intents.getIntExtra("MUSIC_TYPE", 0);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The Search Type for this Activity.
        try {
            Intent intents = getIntent();
            searchType = intents.getIntExtra("CHARACTER_SEARCH_TYPE", 0);
        }catch (Exception e) {
            e.printStackTrace();
        }

        parseIntent(getIntent());

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");

        characters = new ArrayList<SearchCharacterObj>();
        // This must be assigned before loadCharacters, which reads homeScreenCategory from it.
        preferences= getSharedPreferences(
                "thansin", Context.MODE_PRIVATE);

        resultList = (ListView) findViewById(R.id.result_list);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        refreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.material_blue_grey_950, R.color.orange);
        messageView = (TextView) findViewById(R.id.message_text);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setVisibility(View.GONE);

        // A missing isEmbed flag counts as true, so the custom typeface is applied by default.
        if(preferences.getBoolean(Constants.isEmbed, true)) {
            messageView.setTypeface(Util.getZawgyiTypeface(context));
        }
        messageView.setTextSize(25);
        messageView.setText(context.getResources().getString(R.string.no_track_cat));

        app = (ThanSinApplication) getApplicationContext();
        app.getRequestQueue();

        // Only an online start sends the first request; offline, the spinners stay off and the
        // no-tracks message stays visible until the user swipes.
        if(NetworkListener.isNetworkAvailable(context)) {
            progressWheel.setVisibility(View.VISIBLE);
            loadCharacters();
            refreshLayout.setRefreshing(true);
            messageView.setVisibility(View.INVISIBLE);
        }else {
            refreshLayout.setRefreshing(false);
            messageView.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);

        }
        // The adapter is bound to the list returned by SearchCharacterData, not the one created
        // above, and getCharacters returns it from here on, so rows appended by handleResponse go
        // into what the list view shows.
        ArrayList<SearchCharacterObj> arrayList = SearchCharacterData.getSearchCharacters();
        characters = arrayList;
        adapter = new CharacterListAdapter(context, characters);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            }
        });

        app.setActivity(this);
        // searchType only decides which line is logged.
        if(searchType == CharacterSearchType.SEARCH_BY_START) {
            APPLog.error("Search Type", "From Album");

        }else if (searchType == CharacterSearchType.SEARCH_BY_ANYWHERE) {
            APPLog.error("Search Type", "From Artist");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return  super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(getCharacters().isEmpty()) {
            getCharacters().clear();
        }
        LocalBroadcastManager.getInstance(SearchByCharacter.this).unregisterReceiver(receiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new search intent only updates the query fields; the list is not reloaded.
        parseIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, but the item still goes through the checks below and on to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        int id = item.getItemId();

        if(id == R.id.action_search) {
            APPLog.error("Action", "Search");
        }
        else if(id == R.id.action_clear_search) {
            APPLog.error("Action", "Clear");
            // Clears the saved recent queries held by the suggestion provider with this authority.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getApplicationContext(),
                    "com.bit.thansin.util.SuggestionProvider", 3);
            suggestions.clearHistory();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Set back to true in onResume, so it reflects whether the activity is in the foreground.
        resumed = false;
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Registers this activity with the application again on each resume, as onCreate does.
        app.setActivity(this);
    }

    class MyErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // On failure page stays the same, so the next swipe retries the same page.
            refreshLayout.setRefreshing(false);
            progressWheel.setVisibility(View.GONE);
        }
    }

    class MyResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            handleResponse(response);
            refreshLayout.setRefreshing(false);
            progressWheel.setVisibility(View.GONE);
            // Result 2 may have just shown the server's message, so it is left visible; any other
            // code hides a visible message.
            if(resultCode != 2) {
                if(messageView.isShown()) {
                    messageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
