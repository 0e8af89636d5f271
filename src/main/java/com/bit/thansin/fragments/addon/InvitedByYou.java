/*
 * Shows the paged list of people the user has invited, with a running total. onCreate sets up the
 * toolbar and pull-up layout and, if a network is available, calls loadInvitees. That posts the
 * account body from buildRequestJson to the stored invite-list link plus the page number.
 * MyResponseListener hands the reply to handleResponse, which appends entries to the invitees list
 * shared with the adapter, updates the total and empty text, and advances page; the listener then
 * stops both spinners. Each pull up repeats the request for the next page, while a failed request
 * only stops the spinners.
 */
package com.bit.thansin.fragments.addon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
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
import com.bit.thansin.adapter.InvitedYouItemAdapter;
import com.bit.thansin.objects.InvitedYouItemObj;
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

@SuppressWarnings("deprecation")
public class InvitedByYou extends ActionBarActivity implements
		SwipyRefreshLayout.OnRefreshListener {

	private SharedPreferences prefs;
	private Context appContext;
	private Toolbar toolbar;
	private SwipyRefreshLayout refreshLayout;
	private ProgressWheel progressWheel;
	private ListView inviteList;
	private TextView emptyText, totalText;
	private ThanSinApplication app;
	private ArrayList<InvitedYouItemObj> invitees;
	private InvitedYouItemAdapter inviteAdapter;
	/**
	 * page is the next page to request. total keeps its last value when a response has no total
	 * field.
	 */
	private int page = 1, result = 0, total = 0;

	/**
	 * Reads the thansin preferences through appContext, so it must run after onCreate has set that
	 * field. Missing keys fall back to empty strings or 0. If a JSONException occurs it is printed
	 * and the object built so far is returned.
	 */
	public JSONObject buildRequestJson() {
		prefs = appContext.getSharedPreferences("thansin",
				Context.MODE_PRIVATE);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("google_id",
					prefs.getString("GOOGLE_ID", ""));
			jsonObject.put("google_email",
					prefs.getString("GOOGLE_EMAIL", ""));
			jsonObject.put("email",
					prefs.getString("WUNZINN_ACC_EMAIL", ""));
			jsonObject.put("facebook_id",
					prefs.getString("FACEBOOK_ID", ""));

			jsonObject.put("udid", Util.getUdid(appContext));// UDID
			jsonObject.put("login_type",
					prefs.getInt("LOGIN_IN_TYPE", 0));
			jsonObject.put("device_size",
					prefs.getString(Constants.screenSizeKey, ""));
			jsonObject.put("platform", 2);
			jsonObject.put("sub_id",
					"" + prefs.getString("MCONNECT_ID", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;

	}

	public void configureActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.view_actionbar_comment);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#EBC02E")));
		getSupportActionBar().setElevation(0);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		loadInvitees();
	}

	/**
	 * result and message are both required: without either one nothing changes, page included.
	 * total is optional, so its own try keeps the earlier value when it is absent.
	 */
	@SuppressWarnings("deprecation")
	public void handleResponse(JSONObject response) {
		try {
			result = response.getInt("result");
			String message = response.getString("message");
			try {
				total = response.getInt("total");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result == 1) {
				JSONArray jarray = response.getJSONArray("lists");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobject = jarray.getJSONObject(i);
					InvitedYouItemObj obj = new InvitedYouItemObj();
					obj.setId(jobject.getString("idx"));
					obj.setName(jobject.getString("name"));
					obj.setThumb(jobject.getString("profile_thumb_url"));
					obj.setDate(jobject.getString("date"));
					invitees.add(obj);
				}
				// A total of 0, whether sent or kept from before, clears the label instead of
				// showing a count.
				if (total != 0) {
					totalText.setText("Total refer : " + total);
				} else {
					totalText.setText("");
				}
				if (emptyText.isShown())
					emptyText.setVisibility(View.INVISIBLE);
			} else if (result == 2) {// Nothing to show
				// The server message replaces the empty text only when no entries have loaded, so
				// an empty later page leaves the rows already shown.
				if (invitees.isEmpty()) {
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText("" + message);
				}
				APPLog.error("result", "" + result);
			}
			// page advances for every parsed result, not only 1. For example, if page 3 answers
			// with result 2, the next pull asks for page 4.
			page++;
			inviteAdapter.notifyDataSetChanged();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class MyResponseListener implements Response.Listener<JSONObject> {

		@SuppressWarnings("deprecation")
		@Override
		public void onResponse(JSONObject response) {
			handleResponse(response);
			refreshLayout.setRefreshing(false);
			progressWheel.setVisibility(View.GONE);
			// For result 2 the empty text is left as handleResponse set it; any other result hides
			// it.
			if (result != 2) {
				if (emptyText.isShown())
					emptyText.setVisibility(View.INVISIBLE);
			}
		}

	}

	class MyErrorListener implements Response.ErrorListener {

		@SuppressWarnings("deprecation")
		@Override
		public void onErrorResponse(VolleyError error) {
			refreshLayout.setRefreshing(false);
			progressWheel.setVisibility(View.GONE);
		}

	}

	public void loadInvitees() {
		String mainUrl = prefs.getString(Constants.invitedFriendListLink,
				"https://api.example/wunzin/api_2/invited_friend_list");
		// For example, page 1 gives the stored link, or the default, followed by /1.
		String finalRequestUrl = mainUrl + "/" + page;
		APPLog.info("Url", "" + finalRequestUrl);
		JsonObjectRequest findRequest = new JsonObjectRequest(finalRequestUrl,
				buildRequestJson(), new MyResponseListener(),
				new MyErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Util.buildAuthHeaders(getApplicationContext());
			}
		};
		// A 20 second timeout with no retries, so a slow server ends in MyErrorListener after one
		// attempt.
		findRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag is seeAllRequest, the same key passed to the queue.
		findRequest.setTag(Constants.seeAllRequest);
		app.addToRequestQueue(findRequest, Constants.seeAllRequest);
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_invite_by_you);
		appContext = getApplicationContext();
		prefs = getSharedPreferences("thansin",
				Context.MODE_PRIVATE);
		toolbar = (Toolbar) findViewById(R.id.tb_addon);
		setSupportActionBar(toolbar);
		configureActionBar();
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InvitedByYou.this.finish();
			}
		});

		inviteList = (ListView) findViewById(R.id.list_invite_detail);
		totalText = (TextView) findViewById(R.id.text_total_refer);
		// Starts blank; handleResponse fills it only when a result of 1 carries a nonzero total.
		totalText.setText("");
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipy_refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
		refreshLayout.setColorSchemeResources(R.color.red, R.color.green_color,
				R.color.blue_color, R.color.orange);

		emptyText = (TextView) findViewById(R.id.text_no_connection);
		progressWheel = (ProgressWheel) findViewById(R.id.pw_wait_for_connection);
		progressWheel.setVisibility(View.GONE);
		// isEmbed defaults to true, so the custom typeface is applied unless the preference was
		// stored as false.
		if (prefs.getBoolean(Constants.isEmbed, true)) {
			emptyText.setTypeface(Util.getZawgyiTypeface(appContext));
		}
		emptyText.setTextSize(25);
		emptyText.setText(appContext.getResources().getString(
				R.string.no_connection));

		// volley
		app = (ThanSinApplication) getApplicationContext();
		app.getRequestQueue();
		if (NetworkListener.isNetworkAvailable(appContext)) {
			progressWheel.setVisibility(View.VISIBLE);
			// The request is only queued here, so invitees and the adapter created below exist
			// before the response is handled on the main thread.
			loadInvitees();
			refreshLayout.setRefreshing(true);
			emptyText.setVisibility(View.INVISIBLE);
		} else {
			refreshLayout.setRefreshing(false);
			emptyText.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);
		}

		// The adapter shares this list with handleResponse, which appends to it and then calls
		// notifyDataSetChanged.
		invitees = new ArrayList<InvitedYouItemObj>();
		inviteAdapter = new InvitedYouItemAdapter(getApplicationContext(),
				invitees);
		inviteList.setAdapter(inviteAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
