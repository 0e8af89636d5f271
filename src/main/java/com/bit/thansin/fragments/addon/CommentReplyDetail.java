/*
 * Shows the replies to one comment as a paged list that grows at the bottom. onCreate reads the
 * comment and issue ids from the launching intent. If a network is available it calls loadReplies,
 * which posts a JSON body from buildRequestJson to a page-numbered URL through the application's
 * request queue. The response listener passes the reply to handleResponse, which appends parsed
 * rows to the shared replies list, advances page and shows or hides the retry footer; the listener
 * then refreshes the adapter and stops both spinners. Pulling up, tapping the footer or retrying
 * after a failure all call loadReplies for the current page.
 */
package com.bit.thansin.fragments.addon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.adapter.CommentReplyAdapter;
import com.bit.thansin.objects.CommentReplyObj;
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

public class CommentReplyDetail extends ActionBarActivity implements
		SwipyRefreshLayout.OnRefreshListener {

	/**
	 * Both ids are read from the launching intent in onCreate. issueId goes into every request
	 * body, and loadReplies passes commentId to buildRequestJson.
	 */
	private String commentId = "", issueId = "";
	private SharedPreferences prefs;
	private Context appContext;
	private Toolbar toolbar;
	private EditText commentInput;
	private ImageView clearButton;
	private ListView replyList;
	private CommentReplyAdapter replyAdapter;
	private ArrayList<CommentReplyObj> replies;
	private SwipyRefreshLayout refreshLayout;
	private ProgressWheel progressWheel;
	private TextView statusText;
	private ThanSinApplication app;
	/**
	 * page is the next page to fetch and moves forward only on a result of 1. result and replyLeft
	 * hold the values from the latest parsed response.
	 */
	private int page = 1, result = 0, replyLeft = 0;
	private View footerView;
	private TextView retryButton;

	/**
	 * Builds a fresh body for each request from the account values in the thansin preferences, so
	 * a changed login is picked up on the next page. Missing keys fall back to empty strings, 0 or
	 * false. If a JSONException occurs it is printed and the partly filled object is still
	 * returned.
	 */
	public JSONObject buildRequestJson(String type, String comment_id) {
		prefs = getSharedPreferences("thansin",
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

			jsonObject.put("udid", Util.getUdid(CommentReplyDetail.this));// UDID

			jsonObject.put("type", type);
			jsonObject.put("issue_id", issueId);
			jsonObject.put("comment_id", comment_id);
			jsonObject.put("login_type",
					prefs.getInt("LOGIN_IN_TYPE", 0));
			jsonObject.put("device_size",
					prefs.getString(Constants.screenSizeKey, ""));
			jsonObject.put("platform", 2);
			jsonObject.put("linked",
					prefs.getBoolean("LINKED", false));
			jsonObject.put("sub_id",
					"" + prefs.getString("MCONNECT_ID", ""));
			APPLog.verbose("Comment reply request json", ""
					+ jsonObject.toString());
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

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		loadReplies();
	}

	/**
	 * Reads result and reply_left first, so a response missing either one throws before any row is
	 * added. For result 1, each element of reply becomes one CommentReplyObj appended to replies.
	 * If an element lacks a field, the loop stops there: rows already added stay, page is not
	 * advanced, and the next load asks for the same page again.
	 */
	public void handleResponse(JSONObject response) {
		try {
			result = response.getInt("result");
			replyLeft = response.getInt("reply_left");
			if (result == 1) {
				JSONArray jarray = response.getJSONArray("reply");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject findObj = jarray.getJSONObject(i);
					CommentReplyObj obj = new CommentReplyObj();
					obj.setId(findObj.getString("comment_id"));
					obj.setFacebookId(findObj.getString("facebook_id"));
					obj.setFacebookEmail(findObj.getString("facebook_email"));
					obj.setName(findObj.getString("name"));
					obj.setEmail(findObj.getString("e-mail"));
					obj.setTownship(findObj.getString("township"));
					obj.setCity(findObj.getString("city"));
					obj.setComment(findObj.getString("comment"));
					obj.setTime(findObj.getString("time"));
					obj.setActive(findObj.getInt("active"));
					obj.setProfileThumb(findObj.getString("profile_link"));
					obj.setLikeCount(findObj.getInt("like_count"));
					obj.setEditable(findObj.getInt("editable"));
					replies.add(obj);
				}
				// Advancing here makes the next loadReplies ask for the following page; for
				// example, after page 1 succeeds the next URL ends in /2.
				page++;
				// show the "more" footer only while replies are left
				if (replyLeft == 1) {
					// Removing the footer before adding it keeps at most one copy on the list,
					// however many pages load.
					if (replyList.getFooterViewsCount() == 1) {
						replyList.removeFooterView(footerView);
					}
					replyList.addFooterView(footerView);
				} else {
					if (replyList.getFooterViewsCount() == 1) {
						replyList.removeFooterView(footerView);
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class CommentReplyResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			APPLog.verbose("Comment reply result json", response.toString());
			handleResponse(response);
			refreshLayout.setRefreshing(false);
			// handleResponse only changes the list, so the adapter is notified afterwards. This
			// also runs when result was not 1 and nothing changed.
			replyAdapter.notifyDataSetChanged();
			progressWheel.setVisibility(View.GONE);

		}

	}

	class CommentReplyErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Only the spinners are stopped; page and replies are untouched, so a pull or the
			// retry footer asks for the same page again.
			refreshLayout.setRefreshing(false);
			progressWheel.setVisibility(View.GONE);
		}

	}

	public void loadReplies() {

		// The page is fixed into the URL when the request is built; for example, page 2 gives the
		// stored reply_comments_link followed by /2.
		String finalBaseUrl = prefs.getString("reply_comments_link", "https://api.example/wunzin/api_comment/reply_comments") + "/" + page;
		JsonObjectRequest findRequest = new JsonObjectRequest(finalBaseUrl,
				buildRequestJson("book", commentId),
				new CommentReplyResponseListener(),
				new CommentReplyErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Auth headers are built again for every request from the application context.
				return Util.buildAuthHeaders(getApplicationContext());
			}
		};
		// The tag groups this request in the queue under the same key passed to addToRequestQueue.
		findRequest.setTag(Constants.commentReplyRequest);
		app.addToRequestQueue(findRequest, Constants.commentReplyRequest);

	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_comment_reply_detail);

		appContext = getApplicationContext();
		prefs = getSharedPreferences("thansin",
				Context.MODE_PRIVATE);
		toolbar = (Toolbar) findViewById(R.id.tb_addon);
		toolbar.setPadding(0, 0, 0, 0);
		setSupportActionBar(toolbar);

		configureActionBar();
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentReplyDetail.this.finish();
			}
		});

		// Either extra may be absent, which leaves the id null rather than the empty string set at
		// the field.
		commentId = getIntent().getStringExtra(Constants.commentId);
		issueId = getIntent().getStringExtra(Constants.commentIssueId);
		commentInput = (EditText) findViewById(R.id.edit_comment_input);
		clearButton = (ImageView) findViewById(R.id.image_clear_input);
		commentInput.addTextChangedListener(textWatcher);
		replyList = (ListView) findViewById(R.id.list_reply_detail);
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipy_refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
		refreshLayout.setColorSchemeResources(R.color.red, R.color.green_color,
				R.color.blue_color, R.color.orange);

		statusText = (TextView) findViewById(R.id.text_no_connection);
		progressWheel = (ProgressWheel) findViewById(R.id.pw_wait_for_connection);
		progressWheel.setVisibility(View.GONE);
		// isEmbed defaults to true, so the custom typeface is applied unless the preference was
		// stored as false.
		if (prefs.getBoolean(Constants.isEmbed, true)) {
			statusText.setTypeface(Util.getZawgyiTypeface(appContext));
		}
		statusText.setTextSize(25);
		statusText.setText(appContext.getResources().getString(
				R.string.no_connection));

		// volley
		app = (ThanSinApplication) getApplicationContext();
		app.getRequestQueue();

		replies = new ArrayList<CommentReplyObj>();
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the input makes textWatcher switch the icon back, and the keyboard is
				// then hidden.
				commentInput.setText("");
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		// With no network nothing is requested and only the no-connection text shows; a later pull
		// up still calls loadReplies.
		if (NetworkListener.isNetworkAvailable(appContext)) {
			progressWheel.setVisibility(View.VISIBLE);
			// The request is only queued here, and its callback runs later on the main thread.
			// That means the adapter and footer created below already exist when handleResponse
			// and onResponse use them.
			loadReplies();
			refreshLayout.setRefreshing(true);
			statusText.setVisibility(View.INVISIBLE);
		} else {
			refreshLayout.setRefreshing(false);
			statusText.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);
		}

		// The adapter holds the same replies list that handleResponse appends to, which is why
		// notifyDataSetChanged is enough to show new rows.
		replyAdapter = new CommentReplyAdapter(getApplicationContext(), replies);
		replyList.setAdapter(replyAdapter);
		// The footer is inflated once and attached only while reply_left is 1. Its retry text
		// loads the current page.
		footerView = ((LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.footer_retry, null, false);
		retryButton = (TextView) footerView.findViewById(R.id.text_retry);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadReplies();
			}
		});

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

	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
				EditText edit = (EditText) view;
				if (view == commentInput) {

				}
				commentInput.setText("");
				return true;
			}
			return false;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Keeps the clear button's icon in step with the input. afterTextChanged runs last, so
	 * non-empty text ends with the x icon and empty text with the comment icon.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!commentInput.getText().toString().equals(""))
				clearButton.setImageResource(R.drawable.comment_icon);
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0)
				clearButton.setImageResource(R.drawable.comment_icon);
			else
				clearButton.setImageResource(R.drawable.x);
		}
	};
}
