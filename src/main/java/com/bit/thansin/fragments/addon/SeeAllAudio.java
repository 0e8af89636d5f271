/*
 * Shows a paged audio list. It posts a JSON body to one of several endpoints stored in
 * preferences, with the page number added to the URL, and appends the returned "lists" entries to
 * audioItems, which the adapter shows. Intent extras read in onCreate, plus the search state set
 * by handleIntent, decide both the endpoint and the body fields. Tapping a row posts a detail
 * request; its listener parses the reply into selectedAudio and opens DetailActivity only when the
 * result is 1. Both requests go through the application's shared Volley queue under fixed tags,
 * and startActivity is overridden so that a search launched here replaces this screen.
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
import com.bit.thansin.Main;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.adapter.SeeAllAudioAdapter;
import com.bit.thansin.fragments.DetailActivity;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.objects.AudioItemObj;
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
 * This screen shows a paged audio list for a category group, a search query, the free or premium
 * audio, or one publisher's audio. Pulling from the bottom loads more, and tapping a row fetches
 * its detail and opens DetailActivity.
 */
public class SeeAllAudio extends AppCompatActivity implements
		SwipyRefreshLayout.OnRefreshListener {

	private Menu optionsMenu;
	private ListView listView;

	private SeeAllAudioAdapter adapter;
	private ArrayList<AudioItemObj> audioItems;
	private ThanSinApplication app;
	private Context context;
	private SwipyRefreshLayout refreshLayout;
	private TextView emptyText;
	private ProgressWheel progressWheel;
	private ProgressDialog progressDialog;
	private AudioEntity selectedAudio;
	private BroadcastReceiver broadcastReceiver;

	/**
	 * Holds the last list reply's result code: parseAudioList sets it and MyResponseListener reads
	 * it after the parse returns.
	 */
	private int listResultCode = 0;
	private int detailResultCode;
	private String requestUrl = "";

	/**
	 * The next page to request, starting at 1. It advances only after a page parses with result 1.
	 */
	private int pageNumber = 1;
	private int groupId = 0;
	private int groupType = 0;
	private int musicType = 0;
	private int categoryIssueId = 0;
	private int artistId = 0;
	private boolean isResumed = true;
	private int pendingTotal = 0;

	private SearchView searchView;
	private SearchManager searchManager;

	private boolean isSearch = false;
	private String searchQuery = "";

	private boolean isBusy = false;
	private String pendingQuery = "";
	private boolean hasMore = false;
	private boolean isRefreshing = false;
	private boolean fromOtherApp = false;
	// AudioHome's free / premium links and a publisher row of AudioPublisherListAdapter
	private boolean byFree = false;
	private boolean byPremium = false;
	private String publisherId = null;
	private Toolbar toolbar;
	private SharedPreferences preferences;
	private boolean showGuide = true;

	/**
	 * Called from onCreate before the first load and from onNewIntent. A non-search intent only
	 * clears isSearch, so an earlier searchQuery stays stored but is no longer sent.
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			this.isSearch = true;
			this.searchQuery = query;

			// strip zero-width space and zero-width non-joiner characters
			this.searchQuery = searchQuery.replace("\u200b", "");
			searchQuery = searchQuery.replace("\u200c", "");

		} else {
			this.isSearch = false;
		}

	}

	/**
	 * Needs setSupportActionBar to have run first, or getSupportActionBar has no bar to return;
	 * onCreate keeps that order.
	 */
	public void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.actionbar_title);
		getSupportActionBar().setElevation(0f);
	}

	/**
	 * Pulling from the bottom (set in onCreate) requests pageNumber. A failed, empty or
	 * unparseable page leaves pageNumber alone, so the next pull asks for the same page again.
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		this.loadAudioList();

	}

	// Load audio detail
	public void loadDetail(String type, String issueId) {
		// The detail URL comes from preferences, with a built-in fallback. The dialog is shown
		// after the request is queued, and either detail listener dismisses it.
		String baseUrl = preferences.getString(Constants.issueDetail,
				"https://music.example/app/api/issue_detail");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				baseUrl, buildDetailJson(type, issueId),
				new DetailResponseListener(), new DetailErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Util.buildAuthHeaders(getApplicationContext());
			}
		};

		// The tag lets requests for this detail be cancelled as a group through the queue.
		jsonObjectRequest.setTag(Constants.bookDetailRequest);
		app.addToRequestQueue(jsonObjectRequest, Constants.bookDetailRequest);
		progressDialog.show();

	}

	/**
	 * Result 1 appends each entry and advances the page. Result 2 shows the server's message, but
	 * only while the list is empty, so earlier pages stay visible. Any other code changes nothing.
	 * Example: with pageNumber 1, a reply holding 20 entries grows the list by 20 and sets
	 * pageNumber to 2, so the next URL ends in "/2". A missing key throws part way through:
	 * entries before it stay added, but pageNumber and the adapter notice are skipped.
	 */
	public void parseAudioList(JSONObject response) {

		try {
			this.listResultCode = response.getInt("result");
			String message = response.getString("message");

			if (listResultCode == 1) {
				JSONArray array = response.getJSONArray("lists");

				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					AudioItemObj audioItemObj = new AudioItemObj();
					audioItemObj.setGroupId(obj.getInt("group_id"));
					audioItemObj.setItemIdx(obj.getInt("item_idx"));
					audioItemObj.setId(obj.getString("issue_id"));
					audioItemObj.setTitle(obj.getString("title"));
					audioItemObj.setTitleUnicode(obj.getString("title_unicode"));
					audioItemObj.setArtist(obj.getString("artist"));
					audioItemObj.setPhoto(obj.getString("thumb"));
					audioItemObj.setPrice(obj.getString("price"));
					audioItemObj.setType(obj.getString("type"));

					this.audioItems.add(audioItemObj);
				}
				if (this.emptyText.isShown()) {
					this.emptyText.setVisibility(View.INVISIBLE);
				}
				this.pageNumber++;
			} else if (listResultCode == 2) {
				if (this.audioItems.isEmpty()) {
					this.emptyText.setVisibility(View.VISIBLE);
					this.emptyText.setText("" + message);
				}

			}

			// The adapter was built on this same list instance, so notifying it is enough to show
			// the new rows.
			this.adapter.notifyDataSetChanged();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void parseDetail(JSONObject response) {

		try {
			// A new AudioEntity is made on each call. genre and album_name may be missing and keep
			// their defaults. Any other missing key throws, ends parsing at that field and sets the
			// result to 0, so the partly filled item is not opened.
			this.selectedAudio = new AudioEntity();
			this.detailResultCode = response.getInt("result");

			// Any other result leaves selectedAudio as an empty entity, and the listener opens
			// nothing.
			if (detailResultCode == 1) {

				JSONObject obj = response.getJSONObject("music");

				this.selectedAudio.idx = obj.getString("idx");
				this.selectedAudio.audioTitle = obj.getString("title");
				this.selectedAudio.price = obj.getString("price");
				this.selectedAudio.thumb = obj.getString("thumb");
				this.selectedAudio.duration = obj.getString("duration");
				this.selectedAudio.audioUniqIdx = obj.getString("music_uniq_idx");
				this.selectedAudio.fileSize = obj.getString("filesize");
				try {
					this.selectedAudio.genre = obj.getString("genre");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					this.selectedAudio.albumName = obj.getString("album_name");
				} catch (Exception e) {
					e.printStackTrace();
				}

				this.selectedAudio.albumPrice = obj.getString("album_price");
				this.selectedAudio.artist = obj.getString("artist");
				this.selectedAudio.sampleLink = obj.getString("sample_link");
				this.selectedAudio.isBuy = obj.getInt("is_buy");
				this.selectedAudio.isRent = obj.getInt("is_rent");
				this.selectedAudio.active = obj.getInt("active");
				this.selectedAudio.type = obj.getString("type");
				this.selectedAudio.summary = obj.getString("summary");
				this.selectedAudio.fileName = obj.getString("file_name");

			}
			progressDialog.dismiss();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			this.detailResultCode = 0;
		} catch (JSONException e) {
			e.printStackTrace();
			this.detailResultCode = 0;
		}

	}

	/**
	 * Sends the account fields from the "thansin" preferences, using empty strings or 0 when
	 * absent, plus the tapped row's type and issue id. Unlike the list body, it also sends
	 * "linked".
	 */
	public JSONObject buildDetailJson(String type, String issueId) {
		// Reloads the same preferences file that onCreate already opened, so the field points to
		// it whichever method runs first.
		this.preferences = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("google_id", this.preferences.getString("GOOGLE_ID",
					""));
			jsonObject.put("google_email",
					this.preferences.getString("GOOGLE_EMAIL", ""));
			jsonObject.put("email", this.preferences.getString(
					"WUNZINN_ACC_EMAIL", ""));
			jsonObject.put("facebook_id",
					this.preferences.getString("FACEBOOK_ID", ""));
			jsonObject.put("udid", Util.getUdid(context));
			jsonObject.put("type", type);
			jsonObject.put("issue_id", issueId);
			jsonObject.put("login_type",
					this.preferences.getInt("LOGIN_IN_TYPE", 0));
			jsonObject.put("device_size", this.preferences.getString(
					Constants.screenSizeKey, ""));
			jsonObject.put("platform", 2);

			jsonObject.put("linked", this.preferences.getBoolean("LINKED", false));
			// Concatenating with "" makes sub_id always a JSON string.
			jsonObject.put("sub_id", ""
					+ this.preferences.getString("MCONNECT_ID", ""));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Picks the endpoint in priority order: search, free, premium, publisher, then category. For
	 * example, with byFree true and publisherId set, the free endpoint wins. Only the search and
	 * category keys have built-in fallbacks.
	 */
	public void loadAudioList() {

		if (isSearch) {
			requestUrl = preferences.getString(Constants.searchLink,
					"https://music.example/search/api/search");
		} else if (byFree) {
			requestUrl = preferences.getString(Constants.audioFree, "");
		} else if (byPremium) {
			requestUrl = preferences.getString(Constants.audioPremium, "");
		} else if (publisherId != null) {
			requestUrl = preferences.getString(Constants.audioByPublisher, "");
		} else {
			requestUrl = preferences.getString(Constants.seeAllLink,
					"https://music.example/app/api/app_category_list");

		}

		// The page goes in as a path segment; for example, page 3 becomes ".../3".
		requestUrl = requestUrl + "/" + pageNumber;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestUrl,
				buildListJson(), new MyResponseListener(),
				new MyErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Util.buildAuthHeaders(getApplicationContext());
			}
		};
		// 20-second timeout, zero retries, backoff multiplier 1. A slow page is therefore never
		// sent twice and cannot be appended twice.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
		jsonObjectRequest.setTag(Constants.seeAllRequest);
		app.addToRequestQueue(jsonObjectRequest, Constants.seeAllRequest);
	}

	/**
	 * Search mode sends the SEARCH type, the keywords and artistId. Otherwise it sends the group
	 * id and type and the category issue id. It adds app_main_category only when groupId is 0 (for
	 * example, groupId 0 with musicType 5 sends 5), and publisher_id only when one was given.
	 */
	public JSONObject buildListJson() {
		this.preferences = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("google_id", this.preferences.getString("GOOGLE_ID",
					""));
			jsonObject.put("google_email",
					this.preferences.getString("GOOGLE_EMAIL", ""));
			jsonObject.put("email", this.preferences.getString(
					"WUNZINN_ACC_EMAIL", ""));
			jsonObject.put("facebook_id",
					this.preferences.getString("FACEBOOK_ID", ""));
			jsonObject.put("udid", Util.getUdid(context));
			jsonObject.put("login_type",
					this.preferences.getInt("LOGIN_IN_TYPE", 0));
			jsonObject.put("device_size", this.preferences.getString(
					Constants.screenSizeKey, ""));
			jsonObject.put("platform", 2);
			jsonObject.put("sub_id", ""
					+ this.preferences.getString("MCONNECT_ID", ""));

			if (isSearch) {
				jsonObject.put("type", MusicType.SEARCH);
				jsonObject.put("keywords", searchQuery);
				jsonObject.put("artist", artistId);
			} else {
				jsonObject.put("group_id", groupId);
				jsonObject.put("type", groupType);
				if (groupId == 0) {
					jsonObject.put("app_main_category", musicType);
				}
				jsonObject.put("app_main_category_issue_id", categoryIssueId);
				if (publisherId != null) {
					jsonObject.put("publisher_id", publisherId);
				}

			}
			APPLog.verbose("Search see all request json", jsonObject.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Returns the live list the adapter shows, not a copy.
	 */
	public ArrayList<AudioItemObj> getAudioItems() {
		return audioItems;
	}

	/**
	 * Only hides the dialog, with no message, so the row can simply be tapped again.
	 */
	class DetailErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			progressDialog.dismiss();

		}

	}

	/**
	 * Dismisses before parsing, so the dialog closes even when parsing fails. The startActivity
	 * call below goes through this class's override, but this intent has no search action, so it
	 * passes through unchanged.
	 */
	class DetailResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			progressDialog.dismiss();
			parseDetail(response);
			if (detailResultCode == 1) {
				Intent intent = new Intent(getApplicationContext(),
						DetailActivity.class);
				intent.putExtra("AUDIO_DETAIL_OBJ", selectedAudio);
				startActivity(intent);

			}

		}

	}

	/**
	 * Stops both loading indicators. The list and pageNumber stay as they were, so the next pull
	 * retries the same page.
	 */
	class MyErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			refreshLayout.setRefreshing(false);
			progressWheel.setVisibility(View.GONE);
		}

	}

	/**
	 * Parses first so that listResultCode is current before the empty-text check. Any result other
	 * than 2 hides the empty text.
	 */
	class MyResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			APPLog.error("result", "" + response.toString());
			parseAudioList(response);
			refreshLayout.setRefreshing(false);
			progressWheel.setVisibility(View.GONE);

			if (listResultCode != 2) {
				if (emptyText.isShown()) {
					emptyText.setVisibility(View.INVISIBLE);
				}
			}

		}
	}

	/**
	 * Called from onDestroy when a screen opened by another app closes for good.
	 */
	public void openMainScreen() {
		Intent intent = new Intent(getApplicationContext(), Main.class);
		startActivity(intent);

	}

	/**
	 * Order matters here. The extras and handleIntent must run before loadAudioList, because
	 * buildListJson reads them, and preferences must be set before it, because loadAudioList reads
	 * it. The adapter is set later in this method; this works because Volley delivers responses on
	 * the main thread, after onCreate has returned.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_all_calendar);
		this.context = getApplicationContext();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		setupActionBar();
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// get group id
		try {
			groupId = getIntent().getIntExtra("AUDIO_GROUP_ID", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// get group type
		try {
			groupType = getIntent().getIntExtra("AUDIO_GROUP_TYPE", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reads the same extra again, giving the same value as the read above.
		try {
			groupType = getIntent().getIntExtra("AUDIO_GROUP_TYPE", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			musicType = getIntent().getIntExtra("MUSIC_TYPE", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			categoryIssueId = getIntent().getIntExtra("CATEGORY_ISSUE_ID", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			artistId = getIntent().getIntExtra("ARTIST_ID", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			fromOtherApp = getIntent().getBooleanExtra("FROM_OTHER_APP", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The extra keys are used exactly as spelled here; senders must match them.
		byFree = getIntent().getBooleanExtra("BY_FREE", false);
		byPremium = getIntent().getBooleanExtra("BY_PREMINUM", false);
		// publisherId is set only when BY_AUTHOUR is true. Otherwise it stays null, which keeps
		// the publisher endpoint and publisher_id out of use.
		if (getIntent().getBooleanExtra("BY_AUTHOUR", false)) {
			publisherId = getIntent().getStringExtra("SEARCH_PUBLISHER_ID");
		}

		// progress dialog
		handleIntent(getIntent());
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Loading...");

		audioItems = new ArrayList<AudioItemObj>();

		Util.trackScreen(this, "See All Audio");
		this.preferences = this.getSharedPreferences("thansin", Context.MODE_PRIVATE);

		listView = (ListView) findViewById(R.id.listView);
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
		refreshLayout.setColorSchemeResources(R.color.color_primary,
				R.color.color_primary_500, R.color.color_primary_dark,
				R.color.accent);
		emptyText = (TextView) findViewById(R.id.empty);
		progressWheel = (ProgressWheel) findViewById(R.id.loader);
		progressWheel.setVisibility(View.GONE);

		// A missing isEmbed key counts as true, so this typeface is the default.
		if (this.preferences.getBoolean(Constants.isEmbed, true))
			this.emptyText.setTypeface(Util.getZawgyiTypeface(this.context));
		this.emptyText.setTextSize(25);
		this.emptyText.setText(context.getResources().getString(
				R.string.label_empty));

		// The cast requires the app's application class to be ThanSinApplication; otherwise it
		// throws ClassCastException.
		this.app = (ThanSinApplication) getApplicationContext();
		app.getRequestQueue();

		// When offline, no request is sent and the empty label shows. A later pull still calls
		// loadAudioList, because onRefresh does not check the network.
		if (NetworkListener.isOnline(this.context)) {
			progressWheel.setVisibility(View.VISIBLE);
			loadAudioList();
			refreshLayout.setRefreshing(true);
			emptyText.setVisibility(View.INVISIBLE);
		} else {
			refreshLayout.setRefreshing(false);
			emptyText.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);

		}

		adapter = new SeeAllAudioAdapter(context, audioItems);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
				// The clicked position indexes straight into audioItems, the list the adapter
				// shows.
				loadDetail(audioItems.get(position).getType(), audioItems.get(position).getId());

			}
		});
		app.setActivity(this);
		APPLog.error("Music Audio Search", "" + isSearch + " keyword"
				+ searchQuery);

	}

	/**
	 * The searchable info names this same activity, so a submitted query comes back here as a
	 * search intent. That intent goes through the startActivity override below.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.optionsMenu = menu;
		getMenuInflater().inflate(R.menu.menu_search, menu);
		searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.menu_item_search));

		searchView
				.findViewById(android.support.design.R.id.search_plate)
				.setBackgroundColor(Color.TRANSPARENT);

		// Hint text shown in the empty search field.
		searchView.setQueryHint("Search Songs");

		searchView.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The guide shows at most once per screen instance, and never once the screen is
				// already showing search results.
				if (showGuide) {
					if (!isSearch) {
						APPLog.error("Search", "Guide Show");
						InfoUtil.showSearchGuide(SeeAllAudio.this,
								preferences, MusicCategoryType.SEARCH);
						showGuide = false;
					}
				} else {
					APPLog.error("Search", "Guide Show False");
				}

			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {

				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The authority string and mode must match the ones the suggestion provider
				// declares, or saving fails.
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
						getApplicationContext(),
						"com.bit.thansin.util.SuggestionProvider",
						3);

				suggestions.saveRecentQuery(query, null);
				// Returning false lets SearchView go on and launch the search intent itself.
				return false;
			}
		});

		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(new ComponentName(this, SeeAllAudio.class)));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.getAudioItems().isEmpty()) {
			this.getAudioItems().clear();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				broadcastReceiver);

		// When the screen was opened by another app, closing it (not a rotation's recreation)
		// opens Main.
		if (fromOtherApp && isFinishing()) {
			openMainScreen();
		}

	}

	/**
	 * Only updates the search fields. It neither reloads the list nor resets pageNumber.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home finishes the screen. With no break, the checks below still run, but neither matches
		// home.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();

		}

		if (item.getItemId() == R.id.menu_item_search) {
			APPLog.error("Action", "Search");
		} else if (item.getItemId() == R.id.menu_item_search_clear) {
			APPLog.error("Action", "Clear");
			// Same authority and mode as the save in onQueryTextSubmit. clearHistory erases every
			// saved query.
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					getApplicationContext(), "com.bit.thansin.util.SuggestionProvider", 3);

			suggestions.clearHistory();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isResumed is cleared here and set again in onResume, so it is true only while the screen
		// is in the foreground.
		this.isResumed = false;
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.isResumed = true;
		this.app.setActivity(this);
	}

	/**
	 * For a search intent, it forwards an artist id: the current artistId when already searching,
	 * otherwise categoryIssueId. The new screen reads that as ARTIST_ID and sends it as "artist",
	 * so a search started from a category stays scoped to it. It then finishes this screen so the
	 * results replace it. Any other intent passes through unchanged.
	 */
	@Override
	public void startActivity(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			if (this.isSearch) {
				intent.putExtra("ARTIST_ID", artistId);
			} else {
				intent.putExtra("ARTIST_ID", categoryIssueId);
			}
			// the new screen opens Main when it closes, not this one
			intent.putExtra("FROM_OTHER_APP", fromOtherApp);
			// Cleared so that this instance's onDestroy does not also open Main.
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
