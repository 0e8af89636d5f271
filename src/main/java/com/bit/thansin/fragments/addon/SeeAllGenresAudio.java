/*
 * Shows a paged list of genres for one music type and opens the audio list for whichever genre is
 * tapped. onCreate reads the music type from the intent and builds the views, then calls
 * loadGenres when the device is online; every pull at the bottom of the list calls loadGenres
 * again. loadGenres posts the account and device fields from buildRequestParams to the category
 * address with the current page appended. MyResponseListener hands the reply to
 * handleGenresResponse, which appends genres to the shared list the adapter shows and advances
 * page. The result field, written by handleGenresResponse and read afterwards by the listener,
 * separates a filled page (1) from an end-of-list or empty reply (2).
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
import com.bit.thansin.adapter.SeeAllGenresAdapter;
import com.bit.thansin.objects.GenreObj;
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

public class SeeAllGenresAudio extends AppCompatActivity implements
		SwipyRefreshLayout.OnRefreshListener {
	private ListView listView;
	private SeeAllGenresAdapter adapter;
	private ArrayList<GenreObj> genres;

	private Context context;
	private ProgressDialog progressDialog;
	private int result = 0;

	private String url = "";
	private int page = 1;
	private int retryCount = 0;
	private int maxRetries = 0;

	private int musicType = 0;

	private ThanSinApplication app;

	private boolean isVisible = true;

	private int lastResult = 0;

	private boolean isSearch = false;
	private String query = "";

	private SharedPreferences prefs;
	private SwipyRefreshLayout refreshLayout;
	private TextView emptyText;
	private Toolbar toolbar;
	private ProgressWheel progressWheel;

	private boolean isLoading = false;
	private String pendingQuery = "";
	private boolean isFirstLoad = false;
	private boolean hasMore = false;
	private BroadcastReceiver receiver;

	/**
	 * Called from onCreate and onNewIntent; a search intent sets isSearch and the cleaned query,
	 * while any other intent clears isSearch but leaves the previous query in place.
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			isSearch = true;
			this.query = query;

			// strip zero-width space and zero-width non-joiner
			this.query = this.query.replace("\u200b", "");
			this.query = this.query.replace("\u200c", "");

		} else {
			isSearch = false;
		}
	}


	/**
	 * Runs after setSupportActionBar in onCreate, so the toolbar is the bar being configured here.
	 */
	public void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.actionbar_home);
		getSupportActionBar().setElevation(0);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection stateDirection) {
		loadGenres();
	}

	/**
	 * Appends one GenreObj per entry of "lists" and advances page only when result is 1. For
	 * example, a first reply with three entries leaves three genres and page at 2. A missing
	 * "message", "id", "genre" or "active" throws JSONException, which skips the rest of the loop,
	 * the page increment and notifyDataSetChanged, while entries already added stay in the list.
	 */
	public void handleGenresResponse(JSONObject response) {
		try {
			// Kept in a field so MyResponseListener can test it after this method returns.
			result = response.getInt("result");
			String message = response.getString("message");
			if (result == 1) {
				JSONArray array = response.getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);

					GenreObj genreObj = new GenreObj();
					genreObj.setId(obj.getString("id"));
					genreObj.setGenre(obj.getString("genre"));
					// "thumb" is optional: when absent, the thumbnail is simply left unset and the
					// entry is still added.
					try {
						genreObj.setThumb(obj.getString("thumb"));
					} catch (Exception e) {

					}
					genreObj.setActive(obj.getInt("active"));
					genres.add(genreObj);
				}
				if (emptyText.isShown()) {
					emptyText.setVisibility(View.INVISIBLE);
				}
				// Because page only advances on a filled reply, a failed or final request asks for
				// the same page again on the next pull.
				page = page + 1;
			} else if (result == 2) {
				// The server message replaces the empty text only when nothing has been loaded
				// yet; on later pages a result of 2 just adds nothing.
				if (genres.isEmpty()) {
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText("" + message);
				}
			}

			adapter.notifyDataSetChanged();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void loadGenres() {
		// The base address is read from preferences on every call, falling back to the built-in
		// default when the key is absent.
		url = prefs.getString(Constants.homeScreenCategory,
				"https://api.example/thansin/api/home_screen_category");

		// The page number becomes the last path segment; for example, page 3 gives
		// ".../home_screen_category/3".
		url = url + "/" + page;

		// Volley's JsonObjectRequest sends a POST when given a non-null body, and
		// buildRequestParams always returns an object.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
				buildRequestParams(), new MyResponseListener(),
				new MyErrorListener()) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Auth headers are built fresh for each request from the application context.
				return Util
						.buildAuthHeaders(SeeAllGenresAudio.this
								.getApplicationContext());
			}
		};
		// A 20-second timeout with zero retries means a failed request is not resent;
		// MyErrorListener only stops the spinners.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonRequest.setTag(Constants.seeAllRequest);

		app.addToRequestQueue(jsonRequest, Constants.seeAllRequest);
	}

	/**
	 * Reloads prefs from the "thansin" file on each call and depends on context, which onCreate
	 * sets before the first loadGenres. Missing string keys are sent as empty strings and a
	 * missing login type as 0. app_tag_id carries the music type taken from the launching intent.
	 */
	public JSONObject buildRequestParams() {
		prefs = (context.getSharedPreferences("thansin",
				Context.MODE_PRIVATE));
		JSONObject obj = new JSONObject();
		try {
			obj.put("google_id",
					prefs.getString("GOOGLE_ID", ""));
			obj.put("google_email",
					prefs.getString("GOOGLE_EMAIL", ""));
			obj.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
			obj.put("facebook_id",
					prefs.getString("FACEBOOK_ID", ""));
			obj.put("udid", Util.getUdid(context));
			obj.put("login_type",
					prefs.getInt("LOGIN_IN_TYPE", 0));
			obj.put("device_size",
					prefs.getString(Constants.screenSizeKey, ""));
			obj.put("platform", 2);
			obj.put("sub_id",
					"" + prefs.getString("MCONNECT_ID", ""));
			obj.put("app_tag_id", musicType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public ArrayList<GenreObj> getGenres() {
		return genres;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_see_all_genres);

		// The application context serves preferences, tracking and the adapter; the progress
		// dialog uses the activity itself.
		context = getApplicationContext();
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(this.toolbar);

		setupActionBar();

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		try {
			// Falls back to 0 when the launching intent carries no MUSIC_TYPE.
			musicType = getIntent().getIntExtra("MUSIC_TYPE", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		handleIntent(getIntent());

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Loading...");

		genres = new ArrayList<GenreObj>();

		Util.trackScreen(context, "Search by Genres");

		prefs = (context.getSharedPreferences("thansin",
				Context.MODE_PRIVATE));

		listView = (ListView) findViewById(R.id.lv);
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
		refreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
				R.color.refresh_progress_2, R.color.refresh_progress_3,
				R.color.refresh_progress_4);
		emptyText = (TextView) findViewById(R.id.empty);
		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		progressWheel.setVisibility(View.GONE);

		// isEmbed defaults to true, so the Zawgyi typeface applies unless the setting is stored as
		// false.
		if (prefs.getBoolean(Constants.isEmbed, true)) {
			emptyText.setTypeface(Util.getZawgyiTypeface(context));
		}
		emptyText.setTextSize(25);

		emptyText.setText(context.getResources().getString(R.string.no_result));

		app = (ThanSinApplication) getApplicationContext();
		app.getRequestQueue();

		// When offline, no request is made and the no_result text stays visible; a later pull
		// still calls loadGenres.
		if (NetworkListener.isConnected(context)) {
			progressWheel.setVisibility(View.VISIBLE);

			// The request goes out before the adapter exists. Volley delivers replies on the main
			// thread, after onCreate has returned and the adapter below has been set.
			loadGenres();
			refreshLayout.setRefreshing(true);
			emptyText.setVisibility(View.INVISIBLE);
		} else {
			refreshLayout.setRefreshing(false);
			emptyText.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);

		}

		// The adapter wraps the same genres list that handleGenresResponse appends to, so
		// notifyDataSetChanged is enough to show new rows.
		adapter = new SeeAllGenresAdapter(context, genres);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Util.trackScreen(context,
						"Genre type : " + genres.get(position).getGenre());

				Intent i = new Intent(SeeAllGenresAudio.this, SeeAllAudio.class);
				i.putExtra("MUSIC_TYPE", musicType);
				// The genre id is stored as a string and parsed to an int here; a non-numeric id
				// makes Integer.parseInt throw.
				i.putExtra("CATEGORY_ISSUE_ID", Integer.parseInt(genres.get(position).getId()));
				i.putExtra("AUDIO_GROUP_ID", 0);
				i.putExtra("AUDIO_GROUP_TYPE", 7);
				startActivity(i);
			}
		});
		// Also repeated in onResume, so the application holds whichever of its activities is in
		// front.
		app.setActivity(this);

		APPLog.error("UI", "" + this.getClass().toString());
	}

	/**
	 * handleGenresResponse runs first so that result is up to date before the check below reads
	 * it.
	 */
	class MyResponseListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			handleGenresResponse(response);
			refreshLayout.setRefreshing(false);
			progressWheel.setVisibility(View.GONE);
			// result 2 means there is no more page
			if (result != 2) {
				if (emptyText.isShown()) {
					emptyText.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Only hides the spinners; page and the list stay unchanged, so the next pull retries the same
	 * page.
	 */
	class MyErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			refreshLayout.setRefreshing(false);
			progressWheel.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getGenres().isEmpty()) {
			getGenres().clear();
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only updates the search state; the list is not reloaded.
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home finishes the screen but does not return, so the item still goes on to super below.
		case android.R.id.home:
			finish();
			break;
		}
		if (item.getItemId() == R.id.action_search) {
			APPLog.error("Action", "Search");
		} else if (item.getItemId() == R.id.action_filter) {
			APPLog.error("Action", "Clear");
			// Clears the saved recent-search suggestions for the app's suggestion provider.
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this.getApplicationContext(),
					"com.bit.thansin.util.SuggestionProvider",
					3);
			suggestions.clearHistory();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();

		isVisible = true;
		app.setActivity(this);
	}

	@Override
	public void startActivity(Intent intent) {
		// check if search intent
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			try {
				finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.startActivity(intent);
	}
}
