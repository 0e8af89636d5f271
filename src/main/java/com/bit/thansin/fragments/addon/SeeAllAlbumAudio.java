/*
 * Shows a paged list of albums, fetched either for a category or as search results when the
 * activity is started with ACTION_SEARCH; the category comes from the tag id, group id and slider
 * flag in the launching intent. Each page request goes through the application's Volley queue. Its
 * response appends rows to the list shared with the adapter and advances the page counter, so each
 * bottom swipe asks for the next page. Tapping a row posts a second detail request and, on
 * success, opens DetailActivity with the parsed audio entity. The overridden startActivity and
 * onDestroy together decide whether Main opens when a screen launched from another app closes.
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
import android.view.MenuInflater;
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
import com.bit.thansin.Main;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.adapter.SeeAllAlbumAdapter;
import com.bit.thansin.fragments.DetailActivity;
import com.bit.thansin.objects.AlbumObj;
import com.bit.thansin.objects.AudioEntity;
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

/**
 * Acts as its own bottom-swipe refresh listener, so each pull at the end of the list is a request
 * for the next page rather than a reload.
 */
public class SeeAllAlbumAudio extends AppCompatActivity implements
		SwipyRefreshLayout.OnRefreshListener {
	private Context context;
	private ThanSinApplication app;
	private Toolbar toolbar;
	private SeeAllAlbumAdapter adapter;
	/**
	 * Backing list handed to the adapter by reference; parseAlbums appends to it, and the rows
	 * appear only after notifyDataSetChanged. Click positions index straight into it.
	 */
	private ArrayList<AlbumObj> arrayList;
	private ListView listView;
	private SharedPreferences preferences;
	private SwipyRefreshLayout refreshLayout;
	private TextView emptyText;
	private ProgressWheel progressWheel;
	/**
	 * page starts at 1 and rises by one only after a response with result 1, so an error or a
	 * status-2 reply leaves it in place and the next pull asks for the same page; result holds the
	 * status code of the last list response.
	 */
	private int result = 0, page = 1,groupId=0, count = 0, appTagId = 0, previousTotal = 0;
	private boolean loading = false, resumed = true,fromSlider=false;
	private ProgressDialog progressDialog;
	private String requestUrl = "";
	private Menu menu;
	private SearchManager searchManager;
	private SearchView searchView;
	private boolean isSearch = false;
	private String query = "";
	private boolean unusedFlag = false;
	private String unusedText = "";
	private boolean unusedEnabled = false;
	private boolean unusedActive = false;
	private BroadcastReceiver receiver;
	/**
	 * Read from the launching intent; if it is still true when this screen finishes, onDestroy
	 * opens Main.
	 */
	private boolean fromOtherApp=false;
	/**
	 * Limits the search guide to the first tap on the search icon in each activity instance.
	 */
	private boolean showGuide=true;

	/**
	 * Switches the screen into search mode only for ACTION_SEARCH intents; any other intent clears
	 * isSearch but keeps the old query text, which buildListRequestJson then ignores.
	 */
	private void handleSearchIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			isSearch = true;
			// strip zero-width characters from the query
			query = query.replace("\u200b", "");
			query = query.replace("\u200c", "");

		} else {
			isSearch = false;
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
		// Only the bottom direction is enabled in onCreate, so every pull loads the next page and
		// appends to the list, never clearing it.
		loadAlbums();
	}

	/**
	 * Runs on the main thread once a page arrives; parsing comes first so result reflects this
	 * response before the empty-text decision. For result 2, parseAlbums may have just shown the
	 * empty text with the server message, which is why that branch leaves it alone.
	 */
	class MyResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			parseAlbums(response);
			refreshLayout.setRefreshing(false);
			progressWheel.setVisibility(View.GONE);
			if (result == 2) {

			} else {
				if(emptyText.isShown()){
					emptyText.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Only stops the indicators; page and the list stay as they were, so the next pull repeats the
	 * same request.
	 */
	class MyErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			refreshLayout.setRefreshing(false);
			progressWheel.setVisibility(View.GONE);
		}
	}

	public void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.regular_tool_bar);
		getSupportActionBar().setElevation(0);
	}

	/**
	 * Picks the endpoint from stored preferences, falling back to the built-in default, then
	 * appends the page number: with page 3 a search goes to the search link ending in /3.
	 */
	public void loadAlbums() {
		if (isSearch) {
			requestUrl = preferences.getString(Constants.searchLink,
					"https://music.example/store/api/search");
		} else {
			requestUrl = preferences.getString(Constants.homeScreenCategory,"https://music.example/app/api/home_screen_category");
		}
		requestUrl = requestUrl + "/" + page;
		// The JSON body is built at this point, so it carries isSearch, query and the tag fields
		// as they are now; auth headers are added per request from the application context.
		JsonObjectRequest myRequest = new JsonObjectRequest(requestUrl,
				buildListRequestJson(), new MyResponseListener(),
				new MyErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				return Util
						.buildAuthHeaders(getApplicationContext());
			}
		};
		// Twenty-second timeout with zero retries and backoff multiplier 1.0, so a slow page fails
		// once and waits for the user to pull again.
		myRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				1.0f));
		myRequest.setTag(Constants.seeAllRequest);
		app.addToRequestQueue(myRequest, Constants.seeAllRequest);
	}

	/**
	 * Combines the stored account identifiers, device id and screen size with either search fields
	 * (album type and keywords) or category fields (tag and group ids). A JSONException is only
	 * logged, and the partly filled object is still returned.
	 */
	public JSONObject buildListRequestJson() {
		// Reassigns the shared preferences field from the application context, using the same file
		// name and mode as onCreate.
		preferences = context.getSharedPreferences("thansin",
				0);
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("google_id",
					preferences.getString("GOOGLE_ID", ""));
			requestData.put("google_email",
					preferences.getString("GOOGLE_EMAIL", ""));
			requestData.put("email",
					preferences.getString("WUNZINN_ACC_EMAIL", ""));
			requestData.put("facebook_id",
					preferences.getString("FACEBOOK_ID", ""));
			requestData.put("udid", Util.getUdid(context));
			requestData.put("login_type",
					preferences.getInt("LOGIN_IN_TYPE", 0));
			requestData.put("device_size",
					preferences.getString(Constants.screenSizeKey, ""));
			requestData.put("platform", 2);
			requestData.put("sub_id",""+preferences.getString("MCONNECT_ID",""));

			if (isSearch) {
				requestData.put("type", MusicType.ALBUM);
				requestData.put("keywords", query);
			} else {
			// Slider launches send the tag as a string with a 2_ prefix, so tag 5 becomes "2_5";
			// other launches send the plain int 5.
			if (fromSlider) {
				requestData.put("app_tag_id", "2_"+appTagId);
			} else {
				requestData.put("app_tag_id", appTagId);
			}
				requestData.put("group_id", groupId);
			}
			APPLog.verbose("Search see all album request json",
					requestData.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestData;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_all_mv);
		context = this.getApplicationContext();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setupActionBar();

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each extra is read in its own try, so one failure still lets the others load; missing
		// extras fall back to 0 or false.
		try {
			appTagId = getIntent()
					.getIntExtra("MUSIC_TYPE", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			fromSlider = getIntent()
					.getBooleanExtra("ALBUM_COLLECTION_FROM_SLIDER", false);
		} catch (Exception e) {
			e.printStackTrace();

		}

		try {
			groupId = getIntent()
					.getIntExtra("AUDIO_GROUP_ID", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			fromOtherApp = getIntent()
					.getBooleanExtra("FROM_OTHER_APP", false);
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Must run before the first loadAlbums call, which reads isSearch and query to choose the
		// endpoint and the body.
		handleSearchIntent(getIntent());

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Loading...");
		arrayList=new ArrayList<>();
		Util.trackScreen(context, "Search by Album");
		// Loaded before loadAlbums, whose endpoint lookup reads this field.
		preferences = getSharedPreferences("thansin",
				0);
		listView = (ListView) findViewById(R.id.allmvlistview);
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refreshLayoutAllMv);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
		refreshLayout.setColorSchemeResources(R.color.ColorPrimary,
				R.color.refresh_progress_2, R.color.refresh_progress_3,
				R.color.refresh_progress_4);
		emptyText = (TextView) findViewById(R.id.emptyText);
		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		// Defaults to true when the key is absent, so the custom typeface is applied unless the
		// preference was stored as false.
		if (preferences.getBoolean(Constants.isEmbed, true)) {
			emptyText.setTypeface(Util.getZawgyiTypeface(context));
		}
		emptyText.setTextSize(25);
		emptyText.setText(context.getResources().getString(R.string.nomusic));
		app = (ThanSinApplication) getApplicationContext();

		app.getRequestQueue();
		// Without a network no request is sent and the empty text shows; a later pull still calls
		// loadAlbums.
		if (NetworkListener.isNetworkAvailable(context)) {
			progressWheel.setVisibility(View.VISIBLE);
			// The adapter is created a few lines below; Volley posts the response to the main
			// thread, so the listener cannot run until onCreate has returned.
			loadAlbums();
			refreshLayout.setRefreshing(true);
			emptyText.setVisibility(View.INVISIBLE);
		} else {
			refreshLayout.setRefreshing(false);
			emptyText.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);
		}
		adapter = new SeeAllAlbumAdapter(context, arrayList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Sends the tapped album's type and id to the detail endpoint.
				loadDetail(arrayList.get(position).getType(),arrayList.get(position).getId());
			}
		});
		// Registers this screen as the application's current activity; onResume repeats this after
		// returning from another screen.
		app.setActivity(SeeAllAlbumAudio.this);
		APPLog.error("Music Album Search",isSearch+" keyword"+query);
	}

	/**
	 * Uses Volley's default retry policy, unlike the list request, and shows the dialog until one
	 * of the detail listeners dismisses it.
	 */
	public void loadDetail(String type,String id) {
		String url = preferences.getString(
				Constants.issueDetail,
				"https://music.example/app/api/issue_detail");
		JsonObjectRequest myRequest = new JsonObjectRequest(url,
				buildDetailRequestJson(type,id), new DetailResponseListener(),
				new DetailErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				return Util
						.buildAuthHeaders(getApplicationContext());
			}
		};
		myRequest.setTag(Constants.bookDetailRequest);
		app.addToRequestQueue(myRequest, Constants.bookDetailRequest);
		progressDialog.show();
	}

	/**
	 * Unlike the list body, this carries the album's type, its id as issue_id, and the stored
	 * linked flag.
	 */
	public JSONObject buildDetailRequestJson(String type,String issueId) {
		preferences = context.getSharedPreferences("thansin",
				0);
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("google_id",
					preferences.getString("GOOGLE_ID", ""));
			requestData.put("google_email",
					preferences.getString("GOOGLE_EMAIL", ""));
			requestData.put("email",
					preferences.getString("WUNZINN_ACC_EMAIL", ""));
			requestData.put("facebook_id",
					preferences.getString("FACEBOOK_ID", ""));

			requestData.put("udid", Util.getUdid(context));
			requestData.put("type",type);
			requestData.put("issue_id", issueId);

			requestData.put("login_type",
					preferences.getInt("LOGIN_IN_TYPE", 0));
			requestData.put("device_size",
					preferences.getString(Constants.screenSizeKey, ""));

			requestData.put("platform", 2);

				requestData.put("linked", preferences.getBoolean("LINKED", false));

			requestData.put("sub_id",""+preferences.getString("MCONNECT_ID",""));


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestData;
	}

	/**
	 * Status 1 appends every entry of lists and advances page. Status 2 shows the server message
	 * only when nothing has been loaded yet, so a status-2 reply after earlier pages keeps the
	 * existing rows visible. A missing album key throws JSONException, which ends the loop and
	 * keeps the entries already appended.
	 */
	public void parseAlbums(JSONObject response) {
		try {
			result = response.getInt("result");
			String msg=response.getString("message");
			if (result == 1) {
				JSONArray jsonArray = response.getJSONArray("lists");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					AlbumObj albumObj = new AlbumObj();
					albumObj.setId(jsonObject.getString("id"));
					albumObj.setAlbumAlbumName(jsonObject.getString("album_name"));
					albumObj.setAlbumNameMm(jsonObject.getString("album_name_mm"));
					albumObj.setAlbumNameUnicode(jsonObject.getString("album_name_unicode"));
					albumObj.setPrice(jsonObject.getString("album_price"));
					albumObj.setThumb(jsonObject.getString("album_thumb"));
					albumObj.setAlbumName(jsonObject.getString("album_album_name"));
					albumObj.setArtist(jsonObject.getString("album_artist"));
					albumObj.setArtistMm(jsonObject.getString("album_artist_mm"));
					albumObj.setType(jsonObject.getString("type"));

					arrayList.add(albumObj);
				}
				if (emptyText.isShown()) {
					emptyText.setVisibility(View.INVISIBLE);
				}
				// After page 1 loads, the next request goes to the endpoint ending in /2.
				page = page + 1;

			} else {
				if (result == 2) {
					if (arrayList.isEmpty()) {
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText(""+msg);
					}
				}
			}

			adapter.notifyDataSetChanged();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens DetailActivity only when the detail status is 1; any other status just closes the
	 * dialog.
	 */
	class DetailResponseListener implements
			Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			progressDialog.dismiss();
			parseAudioDetail(response);
			if (resultAudio == 1) {
				Intent intent = new Intent(getApplicationContext(),
						DetailActivity.class);
				// audioEntity and resultAudio are fields just written by parseAudioDetail, so this
				// passes the entity built from this response.
				intent.putExtra("AUDIO_DETAIL_OBJ", audioEntity);
				startActivity(intent);
			}
		}
	}

	class DetailErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();

		}
	}

	/**
	 * A fresh entity is created on each call, so no field from an earlier tap carries over. genre
	 * and album_name are optional, each caught on its own; any other missing key ends the parse
	 * through the outer catch.
	 */
	public void parseAudioDetail(JSONObject response) {
		try {
			audioEntity = new AudioEntity();

			resultAudio = response.getInt("result");

			if (resultAudio == 1) {

				JSONObject object = response.getJSONObject("music");
				audioEntity.idx = object.getString("idx");
				audioEntity.audioTitle =  object.getString("title");
				audioEntity.price = object.getString("price");
				audioEntity.thumb = object.getString("thumb");
				audioEntity.duration = object.getString("duration");
				audioEntity.audioUniqIdx = object.getString("music_uniq_idx");
				audioEntity.fileSize = object.getString("filesize");
				try {
					audioEntity.genre = object.getString("genre");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					audioEntity.albumName = object.getString("album_name");
				} catch (Exception e) {
					e.printStackTrace();
				}
				audioEntity.albumPrice = object.getString("album_price");
				audioEntity.artist = object.getString("artist");
				audioEntity.sampleLink = object.getString("sample_link");
				audioEntity.isBuy = object.getInt("is_buy");
				audioEntity.isRent = object.getInt("is_rent");
				audioEntity.active = object.getInt("active");
				audioEntity.type = object.getString("type");
				audioEntity.summary = object.getString("summary");
				audioEntity.fileName=object.getString("file_name");

			}
			progressDialog.dismiss();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list, the same instance the adapter displays.
	 */
	public ArrayList<AlbumObj> getAlbums() {
		return arrayList;
	}

	private AudioEntity audioEntity;
	private int resultAudio;


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_search_view_generic, menu);

		// Retrieve the SearchView and plug it into SearchManager
		searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// The action view comes from the search menu item inflated just above, so this must follow
		// inflate.
		searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.action_search));

		searchView.findViewById(android.support.design.R.id.search_plate).setBackgroundColor(
				Color.TRANSPARENT);

		searchView.setQueryHint("Search Album");// Text for empty query

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guide appears only on the first expand, and only while not already showing
				// search results; later taps just log.
				if(showGuide){
					if(!isSearch){
						APPLog.error("Search","Guide Show");
						InfoUtil.showSearchGuide(SeeAllAlbumAudio.this,
								preferences, MusicCategoryType.ALBUM);
						showGuide=false;
					}
				}else{
					APPLog.error("Search","Guide Show False");
				}
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// The authority and mode must match the suggestion provider's own configuration,
				// or saved queries will not appear among its suggestions.
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
						getApplicationContext(),
						"com.bit.thansin.util.SuggestionProvider",
						3);

				suggestions.saveRecentQuery(query, null);
				APPLog.error("Search Text", query + "");
				// Returning false leaves the SearchView to launch its search intent for the
				// component given in setSearchableInfo below.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		// Points searches back at this same activity, so a submitted query arrives as an
		// ACTION_SEARCH intent for SeeAllAlbumAudio.
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(new ComponentName(this,
						SeeAllAlbumAudio.class)));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(getAlbums().isEmpty()){
			getAlbums().clear();
		}
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// When opened from another app, the main screen opens as this one closes (not when it is
		// only recreated, e.g. on rotation).
		if(fromOtherApp && isFinishing()){
		openMain();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Only updates isSearch and query; the next loadAlbums call picks them up.
		handleSearchIntent(intent);
	}

	public void openMain(){
		Intent mainIntent=new Intent(getApplicationContext(),Main.class);
		startActivity(mainIntent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation closes the screen; the checks below still run and the call still reaches
		// super.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		if (item.getItemId() == R.id.action_search) {
			APPLog.error("Action", "Search");
		} else if (item.getItemId() == R.id.action_clear_search_history) {
			APPLog.error("Action", "Clear");
			// Uses the same authority and mode as the save in onQueryTextSubmit, so it clears that
			// same history.
			new SearchRecentSuggestions(getApplicationContext(),
					"com.bit.thansin.util.SuggestionProvider",
					3).clearHistory();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers with the application after another screen has become its current activity.
		resumed = true;
		app.setActivity(this);
	}

	@Override
	public void startActivity(Intent intent) {
		// Any ACTION_SEARCH intent started through this activity finishes the current instance
		// first. A submitted search therefore replaces this screen instead of stacking a second
		// copy on top of it. The search screen takes over opening Main when it closes.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// The flag travels to the search instance, then is cleared here so that this
			// instance's onDestroy does not also open Main.
			intent.putExtra("FROM_OTHER_APP", fromOtherApp);
			fromOtherApp = false;
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.startActivity(intent);
	}

}
