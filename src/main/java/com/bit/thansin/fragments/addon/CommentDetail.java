/*
 * Shows the comments on one book in a list and lets the user post, edit and delete their own,
 * sending each as a Volley JSON request built from values kept in the "thansin" shared
 * preferences. onCreate wires the views and, when online, calls loadComments, whose reply goes
 * through CommentResponseListener into parseComments; that method puts each fetched page ahead of
 * the comments already held and shows or hides the load-more row. Posting goes through
 * postComment, which records the action in actionType via buildCommentParams. The reply passes
 * through PostingCommentResponseListener into handlePostResponse, which appends, replaces or
 * removes an entry using actionType and selectedPosition. Leaving by the back key, the toolbar
 * icon or the home item calls sendResult before finish, so the caller gets a refresh flag.
 */
package com.bit.thansin.fragments.addon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.adapter.CommentAdapter;
import com.bit.thansin.objects.CommentObj;
import com.bit.thansin.util.CommentAction;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.InfoUtil;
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
 * Implements OnRefreshListener so the swipe gesture set up in onCreate calls onRefresh.
 */
public class CommentDetail extends AppCompatActivity implements SwipyRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;

    // For volley request
    private ThanSinApplication app;

    // App Context
    private Context appContext;

    // Shared Preferences
    private SharedPreferences prefs;

    //  Comment Functions properties
    private EditText commentInput;
    private ImageView sendButton;
    private ListView listView;
    private CommentAdapter adapter;
    private SwipyRefreshLayout refreshLayout;
    private ProgressWheel progressWheel;
    private TextView statusText;

    // For comment
    private String detailId = "";
    /**
     * Backing list handed to CommentAdapter in onCreate; parseComments and handlePostResponse
     * change it in place, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<CommentObj> comments;
    /**
     * Next page to request. loadComments appends it to the URL, and parseComments adds one after
     * each reply with result 1, so a failed load asks for the same page again.
     */
    private int page = 1;
    /**
     * Last result code read from a load or post reply; every branch that reads it treats 1 as
     * success.
     */
    private int result = 0;
    /**
     * 1 when the load reply reports more pages; parseComments then keeps the load-more row on the
     * list.
     */
    private int viewMore = 0;
    private String message = "";

    /**
     * Set by buildCommentParams on each post so the reply listener knows whether to append,
     * replace or remove; with two posts in flight it holds the later one's action.
     */
    public String actionType = CommentAction.commentActionNew;

    // Comment Dialog
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;

    /**
     * Index into comments of the entry opened in showEditDialog; handlePostResponse replaces or
     * removes the entry at this index.
     */
    private int selectedPosition = 0;

    /**
     * Inflated in onCreate and attached with addHeaderView by parseComments, so the load-more row
     * sits above the comments.
     */
    private View footerView;
    private TextView loadMoreText;

    /**
     * Whether comments held entries when parseComments began; decides whether the earlier entries
     * are put back after the new page.
     */
    private boolean hadComments = false;

    /**
     * Builds the JSON body for loading comments: identity values from preferences (empty string, 0
     * or false when absent), the device id, the given type, the book id under issue_id, and
     * platform 2. A JSONException is printed and the object built so far is returned, so the
     * request still goes out.
     */
    public JSONObject buildBaseParams(String type, String bookId) {

        // Reloaded on each call, so values saved to preferences since onCreate are sent.
        prefs = getSharedPreferences("thansin", Context.MODE_PRIVATE);

        JSONObject object = new JSONObject();
        try {
            object.put("google_id", prefs.getString("GOOGLE_ID", ""));
            object.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            object.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            object.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            object.put("udid", Util.getUdid(this));
            object.put("type", type);
            object.put("issue_id", bookId);
            object.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));

            object.put("device_size", prefs.getString(Constants.screenSizeKey, ""));
            object.put("platform", 2);
            object.put("linked", prefs.getBoolean("LINKED", false));
            object.put("sub_id", prefs.getString("MCONNECT_ID", "") + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Carries the same identity fields as buildBaseParams, but the id goes under detail_id, plus
     * the comment text and an action word; comment_id is sent only for update and delete. An
     * action matching none of the three constants leaves out the action key.
     */
    public JSONObject buildCommentParams(String type, String bookId, String comment, String action, String commentId) {

        prefs = getSharedPreferences("thansin", Context.MODE_PRIVATE);

        JSONObject object = new JSONObject();
        try {
            object.put("google_id", prefs.getString("GOOGLE_ID", ""));
            object.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            object.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            object.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            object.put("udid", Util.getUdid(this));
            object.put("type", type);
            object.put("detail_id", bookId);
            object.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));

            object.put("device_size", prefs.getString(Constants.screenSizeKey, ""));
            object.put("platform", 2);
            object.put("linked", prefs.getBoolean("LINKED", false));
            object.put("comment", comment);

            if (action.equalsIgnoreCase(CommentAction.commentActionNew)) {
                object.put("action", "new");
            } else if (action.equalsIgnoreCase(CommentAction.commentActionUpdate)) {
                object.put("comment_id", commentId);
                object.put("action", "update");
            } else if (action.equalsIgnoreCase(CommentAction.commentActionDelete)) {
                object.put("comment_id", commentId);
                object.put("action", "delete");
            }

            object.put("sub_id", prefs.getString("MCONNECT_ID", "") + "");
            // Recorded here because the reply listeners run later and must read the action of this
            // request.
            actionType = action;
            APPLog.verbose("Write comment request json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * On an Enter key-down it clears the input and returns true to consume the event; every other
     * key, and the Enter key-up, return false and keep normal handling.
     */
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isEnter = false;
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                EditText et = (EditText) v;
                if (v == commentInput) {
                }
                commentInput.setText("");
                isEnter = true;
            }
            return isEnter;
        }
    };

    /**
     * Relies on the toolbar installed by setSupportActionBar just before it in onCreate, since
     * getSupportActionBar returns that bar; setElevation(0) removes the bar's shadow.
     */
    public void configureActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.support_actionbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EBC02E")));
        getSupportActionBar().setElevation(0);
    }

    /**
     * Handles a post, update or delete reply: the list is changed first, then the progress dialog
     * is closed and the adapter told to redraw. For a new comment only, the list is moved to the
     * last adapter index, after handlePostResponse appended the entry.
     */
    class PostingCommentResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {

            handlePostResponse(response);

            try {
                // Any exception from dismissing is printed, so the list update below still runs.
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            adapter.notifyDataSetChanged();

            if (actionType.equalsIgnoreCase(CommentAction.commentActionNew)) {
                try {
                    listView.setSelection(adapter.getCount() - 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * On a failed post only the progress dialog is closed; the list stays as it was, while the
     * text of a new comment was already cleared by postComment.
     */
    class PostingCommentErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens a dialog prefilled with the comment text: Update sends the edited text, Delete leads
     * to a confirmation, and Cancel just closes. It stores position in selectedPosition, which
     * handlePostResponse uses to replace or remove the entry, so position must be the entry's
     * index in comments.
     */
    public void showEditDialog(CommentObj obj, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater =
                (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.reply_comment, null);
        final EditText input = (EditText) view.findViewById(R.id.replyEditText);
        input.setText(obj.getComment() + "");
        selectedPosition = position;
        builder.setView(view);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // An empty edit sends nothing, but the keyboard is still hidden below.
                if (!input.getText().toString().equalsIgnoreCase("")) {
                    if (NetworkListener.isConnected(getApplicationContext())) {
                        postComment(input.getText().toString(), CommentAction.commentActionUpdate, obj.getId() + "");
                    } else {
                        InfoUtil.showNoConnection(getApplicationContext());
                    }
                }

                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Deleting goes through a second confirmation before anything is sent.
                showDeleteDialog(obj.getId());
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The direction is ignored, and onCreate allows TOP only. A pull fetches the next page, the
     * same as tapping the load-more row.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        loadComments();
    }

    /**
     * Only stops the spinners. page is not advanced, so the next pull or load-more asks for the
     * same page.
     */
    class CommentErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            refreshLayout.setRefreshing(false);
            progressWheel.setVisibility(View.GONE);
        }

    }

    /**
     * Parses before notifying so the adapter redraws with the merged list.
     */
    class CommentResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {

            parseComments(response);
            refreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation, then posts a delete with empty text for commentId. On success the
     * entry removed is the one at selectedPosition, set by showEditDialog, not one found by
     * commentId.
     */
    public void showDeleteDialog(final String commentId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(CommentDetail.this);

        builder.setMessage("Are you sure want to delete your comment?");

        // Positive Button
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (NetworkListener.isConnected(getApplicationContext())) {
                    postComment("", CommentAction.commentActionDelete, commentId + "");
                } else {
                    InfoUtil.showNoConnection(getApplicationContext());
                }
            }
        });

        // Negative Button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();

    }

    /**
     * Queues a request with the body from buildCommentParams and headers from
     * Util.buildAuthHeaders; Volley's JsonObjectRequest uses POST when a body is given. It then
     * shows a progress dialog whose text follows the action. The dialog is cancelable, but
     * cancelling only closes it because the request is not tied to it.
     */
    public void postComment(String comment, String action, String commentId) {
        // The address comes from preferences, with a built-in default when none is stored.
        String url = prefs.getString("comment_post_link", "https://api.example/wunzin/api_comment/comment_post");
        JsonObjectRequest request = new JsonObjectRequest(url, buildCommentParams("book", detailId, comment, action, commentId),
                new PostingCommentResponseListener(), new PostingCommentErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getApplicationContext());
            }
        };

        // Tagged with Constants.commentRequest, the same tag as the load requests, so Volley can
        // cancel both kinds together by tag.
        request.setTag(Constants.commentRequest);
        app.addToRequestQueue(request, Constants.commentRequest);

        progressDialog = new ProgressDialog(CommentDetail.this);
        progressDialog.setCancelable(true);
        if (action.equalsIgnoreCase(CommentAction.commentActionNew)) {
            progressDialog.setMessage("Posting comment ...");
            // The input is cleared when the comment is sent, not when the reply arrives.
            commentInput.setText("");
        } else if (action.equalsIgnoreCase(CommentAction.commentActionUpdate)) {
            progressDialog.setMessage("Updating comment ...");
        } else if (action.equalsIgnoreCase(CommentAction.commentActionDelete)) {
            progressDialog.setMessage("Deleting comment ...");
        }
        progressDialog.show();

        APPLog.verbose("Write comment request url", url + "");
    }

    /**
     * Merges one page of the load reply into comments. Entries already held are moved aside, the
     * new page is parsed into the emptied list, and the held entries go back after it, so each
     * page lands in front: with A,B held and a reply of C,D the list becomes C,D,A,B. Each entry
     * needs every key read below, and a missing key throws JSONException and stops the loop.
     */
    public void parseComments(JSONObject response) {

        ArrayList<CommentObj> tempList = new ArrayList<>();

        if (comments.size() != 0) {
            tempList.addAll(comments);
            hadComments = true;
            comments.clear();
        } else {
            hadComments = false;
        }

        try {
            // Both keys are read before result is checked, so a reply lacking view_more counts as
            // a parse failure even when result is 1.
            result = response.getInt("result");
            viewMore = response.getInt("view_more");
            if (result == 1) {
                JSONArray jsonArray = response.getJSONArray("comment");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    CommentObj o = new CommentObj();
                    o.setId(obj.getString("comment_id"));
                    o.setFacebookId(obj.getString("facebook_id"));
                    o.setFacebookEmail(obj.getString("facebook_email"));
                    o.setName(obj.getString("name"));
                    o.setEmail(obj.getString("e-mail"));
                    o.setTownship(obj.getString("township"));
                    o.setCity(obj.getString("city"));
                    o.setComment(obj.getString("comment"));
                    o.setTime(obj.getString("time"));
                    o.setActive(obj.getInt("active"));
                    o.setProfileThumb(obj.getString("profile_link"));
                    o.setLikeCount(obj.getInt("like_count"));
                    o.setEditable(obj.getInt("editable"));
                    o.setReplyCount(obj.getInt("reply_count"));
                    o.setNameReply(obj.getString("reply_name"));
                    o.setDateReply(obj.getString("reply_date"));
                    o.setReplyProfile(obj.getString("reply_profile"));
                    o.setReplyComment(obj.getString("reply_comment"));
                    o.setLiked(obj.getInt("liked"));
                    comments.add(o);
                }

                // tempList is emptied here so the addAll after the try block does not add the held
                // entries a second time.
                if (hadComments) {
                    comments.addAll(tempList);
                    tempList.clear();
                }

                // Advanced only on result 1. For example, after page 1 loads, the next
                // loadComments URL ends in /2.
                page += 1;

                if (viewMore == 1) {

                    // The row is removed before it is added so it is never attached twice; the
                    // count check treats footerView as the list's only header.
                    if (listView.getHeaderViewsCount() == 1) {
                        listView.removeHeaderView(footerView);
                    }

                    listView.addHeaderView(footerView);

                } else {

                    // With no more pages the load-more row is taken off.
                    if (listView.getHeaderViewsCount() == 1) {
                        listView.removeHeaderView(footerView);
                    }
                }

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reply other than result 1, or one that fails to parse, keeps the comments held before.
        comments.addAll(tempList);

    }

    /**
     * Requests the page held in page by appending it to the stored address, e.g. page 3 gives
     * .../3, with a body from buildBaseParams using type book. Called from onCreate, the refresh
     * gesture and the load-more row; the reply goes to CommentResponseListener or
     * CommentErrorListener.
     */
    public void loadComments() {
        String url = prefs.getString("comment_section_link", "https://api.example/wunzin/api_comment/comment_section") + "/" + page;
        JsonObjectRequest request = new JsonObjectRequest(url, buildBaseParams("book", detailId),
                new CommentResponseListener(), new CommentErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getApplicationContext());
            }
        };

        request.setTag(Constants.commentRequest);
        app.addToRequestQueue(request, Constants.commentRequest);

        APPLog.verbose("Comment request url", url + "");
    }

    /**
     * Applies the reply of postComment to comments according to actionType. On result 1 each
     * returned entry is appended for a new comment, or written over index selectedPosition for an
     * update; an index out of range is printed and ignored. Any other result shows the server
     * message as a toast.
     */
    public void handlePostResponse(JSONObject response) {

        APPLog.verbose("Write comment reply", response.toString() + "");

        try {
            result = response.getInt("result");
            message = response.getString("message");
            if (result == 1) {
                JSONArray jsonArray = response.getJSONArray("comment");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    CommentObj o = new CommentObj();
                    o.setId(obj.getString("comment_id"));
                    o.setFacebookId(obj.getString("facebook_id"));
                    o.setFacebookEmail(obj.getString("facebook_email"));
                    o.setName(obj.getString("name"));
                    o.setEmail(obj.getString("e-mail"));
                    o.setTownship(obj.getString("township"));
                    o.setCity(obj.getString("city"));
                    o.setComment(obj.getString("comment"));
                    o.setTime(obj.getString("time"));
                    o.setActive(obj.getInt("active"));
                    o.setProfileThumb(obj.getString("profile_link"));
                    o.setLikeCount(obj.getInt("like_count"));
                    o.setEditable(obj.getInt("editable"));
                    o.setReplyCount(obj.getInt("reply_count"));
                    o.setNameReply(obj.getString("reply_name"));
                    o.setDateReply(obj.getString("reply_date"));
                    o.setReplyProfile(obj.getString("reply_profile"));
                    o.setReplyComment(obj.getString("reply_comment"));
                    o.setLiked(obj.getInt("liked"));
                    // For an update every returned entry goes to the same index, so if there are
                    // several, only the last stays there.
                    if (actionType.equalsIgnoreCase(CommentAction.commentActionNew)) {
                        comments.add(o);
                    } else if (actionType.equalsIgnoreCase(CommentAction.commentActionUpdate)) {
                        try {
                            comments.set(selectedPosition, o);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), message + "", Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A delete is decided here from result alone, whether or not the block above found a
        // comment array; result and message are read again from the reply before use.
        if (actionType.equalsIgnoreCase(CommentAction.commentActionDelete)) {
            APPLog.verbose("Write delete comment", "true");
            try {
                result = response.getInt("result");
                message = response.getString("message");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (result == 1) {
                    // remove(int) removes by index, the entry recorded by showEditDialog.
                    comments.remove(selectedPosition);
                } else {
                    Toast.makeText(getApplicationContext(), message + "", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Switches the send icon to match the text. onTextChanged runs before afterTextChanged on each
     * edit, so the image it sets for non-empty text is replaced at once; the lasting result is
     * timeout_ko for an empty field and add_comment_normal otherwise.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                sendButton.setImageResource(R.drawable.timeout_ko);
            } else {
                sendButton.setImageResource(R.drawable.add_comment_normal);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!commentInput.getText().toString().equals("")) {
                sendButton.setImageResource(R.drawable.timeout_ko);
            }
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Sets result code 100 with commentRefresh true in the extras so the calling screen can
     * reload. It must run before finish for the result to reach the caller.
     */
    public void sendResult() {
        Bundle result = new Bundle();
        result.putBoolean(Constants.commentRefresh, true);
        Intent intent = new Intent();
        intent.putExtras(result);
        setResult(100, intent);
    }

    @Override
    public void onBackPressed() {
        sendResult();
        finish();
    }

    /**
     * Wires the views, reads the book id from the commentBookId extra and, when online, starts the
     * first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_reply);

        appContext = getApplicationContext();

        prefs = getSharedPreferences("thansin", Context.MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.wzView);
        // Set padding
        toolbar.setPadding(0, 0, 0, 0);
        setSupportActionBar(toolbar);
        configureActionBar();

        // Set navigation icon click listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendResult();
                finish();
            }
        });

        Intent intent = getIntent();
        // detailId goes into every request body; getStringExtra gives null when the extra is
        // missing.
        detailId = intent.getStringExtra(Constants.commentBookId);

        commentInput = (EditText) findViewById(R.id.comment_text);
        sendButton = (ImageView) findViewById(R.id.send_button);
        commentInput.addTextChangedListener(textWatcher);

        listView = (ListView) findViewById(R.id.replyListView);

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setColorSchemeResources(R.color.black, R.color.blue, R.color.green, R.color.yellow);
        statusText = (TextView) findViewById(R.id.comment_reply_status);
        progressWheel = (ProgressWheel) findViewById(R.id.comment_progress);
        progressWheel.setVisibility(View.GONE);

        // The typeface is applied when the isEmbed preference is true or has never been set.
        if (prefs.getBoolean(Constants.isEmbed, true)) {
            statusText.setTypeface(Util.getZawgyiTypeface(appContext));
        }
        statusText.setTextSize(25);
        statusText.setText(appContext.getResources().getString(R.string.kmbc_no_comment));

        app = (ThanSinApplication) getApplicationContext();
        app.getRequestQueue();

        // Created before the adapter and before any reply can arrive, since both reply paths read
        // it.
        comments = new ArrayList<>();

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending needs non-empty text and a connection; with empty text only the keyboard
                // is hidden.
                if (!commentInput.getText().toString().equalsIgnoreCase("")) {
                    if (NetworkListener.isConnected(getApplicationContext())) {
                        postComment(commentInput.getText().toString(), CommentAction.commentActionNew, "");

                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        InfoUtil.showNoConnection(getApplicationContext());
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // loadComments runs before the adapter and footerView exist. This works because Volley
        // delivers the reply on the main thread, so it cannot run until onCreate has returned.
        if (NetworkListener.isConnected(appContext)) {
            progressWheel.setVisibility(View.VISIBLE);
            loadComments();
            refreshLayout.setRefreshing(true);
            statusText.setVisibility(View.INVISIBLE);
        } else {
            refreshLayout.setRefreshing(false);
            statusText.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
        }

        adapter = new CommentAdapter(getApplicationContext(), comments, detailId, this);
        listView.setAdapter(adapter);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated once and reused; parseComments adds and removes it as a list header.
        footerView = inflater.inflate(R.layout.load_more_layout, null);

        loadMoreText = (TextView) footerView.findViewById(R.id.load_more);
        // Tapping the row loads the next page, the same as the refresh gesture.
        loadMoreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadComments();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The home arrow, enabled in configureActionBar, sends the refresh flag and finishes, as the
     * back key does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                sendResult();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
