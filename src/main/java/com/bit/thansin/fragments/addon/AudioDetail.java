/*
 * Shows one audio book's details and lets the user download or play it, with a strip of related
 * items fetched from the server. onCreate reads the AudioEntity passed under AUDIO_DETAIL_OBJ and
 * fills the views. It then sets the play button label from the local database and the stored
 * download flags, registers a local broadcast receiver and starts the related request. A tap on
 * the play area leads to a stop-download prompt, the player, a login prompt or a download
 * confirmation. Confirming starts FileDownloadServiceAUDIO, and its finish broadcast comes back to
 * the receiver, which relabels the button. Tapping a related audiobook fetches its detail and,
 * when the response parses, opens another instance of this screen for it.
 */
package com.bit.thansin.fragments.addon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.media.AudioPlaybackActivity;
import com.bit.media.util.UtilFunctions;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.db.AudioDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.objects.HomeGroupItemObj;
import com.bit.thansin.objects.HomeGroupObj;
import com.bit.thansin.services.FileDownloadServiceAUDIO;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.HorizontalListView;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioDetail extends ActionBarActivity implements View.OnClickListener {
    /**
     * Preferences file "TEMP", read with keys built from audioUniqIdx: the bare id is read as the
     * currently-downloading flag, and the id plus "DownloadType" picks the button label.
     */
    private SharedPreferences tempPrefs;
    private Toolbar toolbar;
    private Context context;
    private ImageView coverImage;
    private TextView titleText;
    private TextView authorText;
    private TextView durationText;
    private TextView priceText;
    private TextView fileSizeText;
    private TextView progressText;
    private TextView hiddenSummaryText;
    private TextView actionButtonText;
    private TextView infoText;
    private TextView ratingText;
    private RelativeLayout playLayout;
    private RelativeLayout secondaryLayout;
    private RelativeLayout tertiaryLayout;

    /**
     * Set by refreshPlayState and true only when the database has this audio and its file exists;
     * onClick uses it to choose between playing and downloading.
     */
    private boolean isDownloaded = false;
    private boolean isPurchased = false;
    private boolean isRented = false;
    private boolean isPending = false;

    private static int actionPlay = 1;
    private static int actionDownload = 2;
    private static int actionCancel = 3;

    /**
     * Preferences file "thansin", holding the account ids, login flags and server links read
     * below; both param builders reassign it to the same file.
     */
    private SharedPreferences appPrefs;

    /**
     * Built by parseBookDetail from a related item's detail response and handed to the next
     * AudioDetail screen.
     */
    private AudioEntity fetchedAudio;

    private boolean isLoading = false;
    /**
     * Set by parseBookDetail to the server's result value, or to 0 after a parse error;
     * BookDetailResponseListener opens the fetched item only when it is 1.
     */
    private int resultCode = 0;
    private boolean isStopRequested = false;
    private ExpandableTextView summaryText;
    private TextView extraText;

    private AudioEntity audio;

    private ThanSinApplication app;
    private String deviceSize;

    private LinearLayout relatedContainer;

    private LayoutInflater inflater;
    private ProgressBar loadingBar;

    private ArrayList<HomeGroupObj> groups;
    private ArrayList<HomeGroupItemObj> groupItems;

    private TextView relatedTitleText;

    private ProgressDialog progressDialog;

    private AudioDao audioDao;

    /**
     * Builds the JSON body for the related request from stored account values, each defaulting to
     * an empty string, 0 or false when nothing is stored. type and issueId are the only per-call
     * values, and platform is fixed at 2.
     */
    public JSONObject buildRequestParams(String type, String issueId){
        appPrefs = this.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        JSONObject params = new JSONObject();
        try{
            params.put("google_id", appPrefs.getString("GOOGLE_ID", ""));
            params.put("google_email", appPrefs.getString("GOOGLE_EMAIL", ""));
            params.put("email", appPrefs.getString("WUNZINN_ACC_EMAIL", ""));
            params.put("facebook_id", appPrefs.getString("FACEBOOK_ID", ""));
            params.put("udid", Util.getUdid(this));
            params.put("type", type);
            params.put("issue_id", issueId);
            params.put("login_type", appPrefs.getInt("LOGIN_IN_TYPE", 0));
            params.put("device_size", appPrefs.getString(Constants.screenSizeKey, ""));
            params.put("platform", 2);
            params.put("linked", appPrefs.getBoolean("LINKED", false));
            // The empty-string prefix keeps sub_id a string, so an unset MCONNECT_ID is sent as an
            // empty string.
            params.put("sub_id", ""+appPrefs.getString("MCONNECT_ID", ""));

        }catch(JSONException je){
            je.printStackTrace();
        }
        return params;
    }

    /**
     * Created in registerDownloadReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadReceiver;

    /**
     * Rebuilds the related section from groups and groupItems, so parseRelatedGroups must run
     * first; RelatedResponseListener calls the two in that order. Each group gets one inflated row
     * with a title and a horizontal list of its items.
     */
    public void populateGroups(){
        try{
            // Clearing first keeps a second response from stacking new rows under the old ones.
            if(relatedContainer.getChildCount() != 0)
                relatedContainer.removeAllViews();
        }catch(Exception e){
            e.printStackTrace();
        }

        relatedTitleText = (TextView) findViewById(R.id.related_title_text);

        inflater =
                (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The scan runs over all of groupItems once for each group, keeping the server's group
        // order.
        for(int x=0;x< groups.size(); x++){
            ArrayList<HomeGroupItemObj> items = new ArrayList<HomeGroupItemObj>();
            for(HomeGroupItemObj item: groupItems){
                // Items join a group when their group id equals the group's idx: a group with idx
                // 5 collects every item whose group id is 5, and an item that matches no group is
                // never shown.
                if(item.getGroupId() == groups.get(x).getIdx()){
                    items.add(item);
                }
            }
            View groupLayout = inflater.inflate(R.layout.home_group_layout, null, false);
            TextView titleText = (TextView)groupLayout.findViewById(R.id.group_title_text);
            TextView moreText = (TextView) groupLayout.findViewById(R.id.group_more_text);

            // The Zawgyi typeface is applied unless the isEmbed preference is stored as false,
            // since the default read here is true.
            if(appPrefs.getBoolean(Constants.isEmbed, true)){
                titleText.setTypeface(Util.getZawgyiTypeface(this));
            }
            titleText.setText(groups.get(x).getGroupName());
            // The more link carries the group id and the title carries the group type as view
            // tags.
            moreText.setTag(groups.get(x).getIdx());
            titleText.setTag(groups.get(x).getHomeGroupType());

            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            HorizontalListView hList = (HorizontalListView) groupLayout.findViewById(R.id.group_horiz_list);
            // items is always a new list here, so every group, even one with no matching items,
            // gets a row and makes the related title visible.
            if(items != null){
                final HomeGroupItemAdapter adapter = new HomeGroupItemAdapter(this, items);
                relatedTitleText.setVisibility(View.VISIBLE);
                hList.setAdapter(adapter);
                hList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        HomeGroupItemObj item = (HomeGroupItemObj) adapter.getItem(position);
                        // Only items whose type is audiobook, case ignored, respond to a tap, and
                        // they load the detail for their audio idx.
                        if(item.getType().equalsIgnoreCase("audiobook")){
                            loadBookDetail(item.getType(), item.getAudioIdx());
                        }
                    }
                });

                relatedContainer.addView(groupLayout);
            }
        }
    }

    /**
     * Asks before downloading. Confirm logs an event and calls startDownload, and Cancel only logs
     * an event; the message is shown as given.
     */
    public void showDownloadConfirm(String message, int action){
        Util.trackEvent(context,
                "Audio download dialog");

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(message);
        b.setPositiveButton("Confirm",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Util.trackEvent(context,
                                "Audio download confirm");
                        startDownload();
                    }
                });
        b.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                Util.trackEvent(context,
                        "Audio download cancel");

            }
        });

        b.show();
    }

    /**
     * Handles the related response on the main thread: it parses the body into groups and
     * groupItems, then rebuilds the rows.
     */
    class RelatedResponseListener implements Response.Listener<JSONObject>{
        @Override
        public void onResponse(JSONObject arg0) {
            parseRelatedGroups(arg0);
            populateGroups();
        }

    }

    /**
     * On a network error only the spinner is hidden, so any rows from an earlier response stay.
     */
    class RelatedErrorListener implements Response.ErrorListener{
        @Override
        public void onErrorResponse(VolleyError arg0) {
            loadingBar.setVisibility(View.GONE);
        }

    }


    /**
     * Replaces groups and groupItems with fresh lists, so a result other than 1 leaves both empty
     * and populateGroups then shows nothing. On a parse error the lists keep what was read so far:
     * the group being read is added only after all its issues parse, while its earlier items stay
     * in groupItems.
     */
    public void parseRelatedGroups(JSONObject result){
        groups = new ArrayList<>();
        groupItems = new ArrayList<>();
        try{

            // This local variable shadows the field resultCode, so the related fetch never changes
            // the value the detail listener checks.
            int resultCode = result.getInt("result");
            if(resultCode == 1){
                JSONArray data = result.getJSONArray("related");
                for(int x=0;x<data.length();x++){
                    JSONObject group = data.getJSONObject(x);

                    HomeGroupObj g = new HomeGroupObj();
                    g.setIdx(group.getInt("group_id"));
                    g.setGroupName(group.getString("group_name"));
                    g.setGroupOrder(group.getInt("group_order"));
                    g.setActive(group.getInt("group_active"));
                    g.setHomeGroupType(group.getInt("group_type"));

                    // Each group's issues array is flattened into the one groupItems list; items
                    // keep their own group_id, which populateGroups uses to sort them back into
                    // groups.
                    JSONArray issues = group.getJSONArray("issues");
                    for(int y=0;y<issues.length();y++){
                        JSONObject i = issues.getJSONObject(y);
                        HomeGroupItemObj obj = new HomeGroupItemObj();
                        obj.setIdx(i.getInt("item_idx"));
                        obj.setGroupId(i.getInt("group_id"));
                        obj.setAudioIdx(i.getString("issue_id"));
                        obj.setSubCateIdx(i.getString("sub_category_id"));
                        obj.setAudioName(i.getString("bookname"));
                        obj.setThumb(i.getString("thumb"));
                        obj.setAudioOrder(i.getInt("order"));
                        obj.setLanguage(i.getInt("language"));
                        obj.setPrice(i.getString("price"));
                        obj.setType(i.getString("type"));
                        obj.setActive(i.getInt("active"));
                        groupItems.add(obj);
                    }
                    groups.add(g);
                }
            }

            // The spinner is hidden on success and in both catch blocks.
            loadingBar.setVisibility(View.GONE);

        }catch(NumberFormatException ne){
            ne.printStackTrace();
            loadingBar.setVisibility(View.GONE);
        }catch(JSONException je){
            je.printStackTrace();
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the related request for the current audio's audioUniqIdx to the link stored under
     * Constants.relatedIssueLink, with headers from Util.buildAuthHeaders. With no network the
     * spinner is hidden and nothing is sent.
     */
    public void loadRelated(){
        loadingBar = (ProgressBar)findViewById(R.id.related_loading_progres);
        if(NetworkListener.isNetworkAvailable(this)){
            String relatedLink = appPrefs.getString(Constants.relatedIssueLink, "");
            // Passing a non-null JSONObject body makes this Volley request a POST.
            JsonObjectRequest request = new JsonObjectRequest(relatedLink, buildRequestParams("audiobook", audio.audioUniqIdx), new RelatedResponseListener(), new RelatedErrorListener()){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Util.buildAuthHeaders(getApplicationContext());
                }
            };
            // The tag marks the request in the shared application queue as the related request.
            request.setTag(Constants.relatedRequest);
            app.addToRequestQueue(request, Constants.relatedRequest);
            loadingBar.setVisibility(View.VISIBLE);
        }else{
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after loadBookDetail's request returns. It closes the dialog, parses the detail, and
     * when resultCode is 1 starts a new AudioDetail with the parsed entity, on top of this one.
     */
    class BookDetailResponseListener implements Response.Listener<JSONObject>{
        @Override
        public void onResponse(JSONObject arg0) {
            progressDialog.dismiss();
            parseBookDetail(arg0);
            if(resultCode == 1){
                if(fetchedAudio != null){
                    Intent i = new Intent(AudioDetail.this, AudioDetail.class);
                    i.putExtra("AUDIO_DETAIL_OBJ", fetchedAudio);
                    startActivity(i);
                }
            }
        }
    }

    /**
     * On a network error the dialog is closed and nothing opens; any exception from the dismiss is
     * logged.
     */
    class BookDetailErrorListener implements Response.ErrorListener{
        @Override
        public void onErrorResponse(VolleyError arg0) {
            try{
                progressDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one item's detail from the link stored under Constants.issueDetail and shows a
     * cancelable Loading dialog meanwhile. Unlike loadRelated, it sends the request without
     * checking connectivity, and a failed request only closes the dialog. Each call creates a new
     * dialog in the progressDialog field.
     */
    public void loadBookDetail(String type, String issueId){
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
        String bookDetailLink = appPrefs.getString(Constants.issueDetail, "");
        JsonObjectRequest request = new JsonObjectRequest(bookDetailLink, buildDetailParams(type, issueId), new BookDetailResponseListener(), new BookDetailErrorListener()){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getApplicationContext());
            }
        };
        request.setTag(Constants.bookDetailRequest);
        // The request is queued before the dialog shows, so a failure to show is only logged and
        // the request still runs.
        app.addToRequestQueue(request, Constants.bookDetailRequest);
        try{
            progressDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills a fresh fetchedAudio from the book object of the result. fetchedAudio is replaced
     * before anything is read, so after a failure it is a non-null but partly filled entity, and
     * only resultCode keeps it from being opened.
     */
    public void parseBookDetail(JSONObject result){
        try{
            fetchedAudio = new AudioEntity();
            resultCode = result.getInt("result");
            if(resultCode == 1){
                JSONObject detail = result.getJSONObject("book");
                fetchedAudio.idx = detail.getString("idx");
                fetchedAudio.subCateId = detail.getString("sub_cate_id");
                fetchedAudio.audioUniqIdx = detail.getString("audio_uniq_idx");
                fetchedAudio.thumb = detail.getString("thumb");
                fetchedAudio.photo = detail.getString("photo");
                fetchedAudio.audioTitle = detail.getString("book_name");
                fetchedAudio.author = detail.getString("author");
                // These numeric fields arrive as strings and are parsed here. A non-numeric value
                // throws NumberFormatException, which is logged and sets resultCode to 0, so the
                // half-filled item is not opened. "prize" alone is read as a JSON int and stored
                // as text.
                fetchedAudio.rating = Float.parseFloat(detail.getString("rating"));
                fetchedAudio.rateCount = Float.parseFloat(detail.getString("rate_count"));
                fetchedAudio.summary = detail.getString("summary");
                fetchedAudio.sample = Integer.parseInt(detail.getString("sample"));
                fetchedAudio.prefixCode = detail.getString("prefix_code");
                fetchedAudio.rent = Integer.parseInt(detail.getString("rent"));
                fetchedAudio.sale = Integer.parseInt(detail.getString("sale"));
                fetchedAudio.fileSize = detail.getString("file_size");
                fetchedAudio.price = detail.getInt("prize")+"";
                fetchedAudio.duration = detail.getString("duration");
                fetchedAudio.isBuy = Integer.parseInt(detail.getString("is_buy"));
                fetchedAudio.isRent = Integer.parseInt(detail.getString("is_rent"));
                fetchedAudio.active = Integer.parseInt(detail.getString("active"));
            }
            // The listener has already dismissed the dialog; this second dismiss runs only when
            // parsing did not throw.
            progressDialog.dismiss();
        }catch(NumberFormatException ne){
            ne.printStackTrace();
            resultCode = 0;
        }catch(JSONException je){
            je.printStackTrace();
            resultCode = 0;
        }
    }

    /**
     * Builds the detail request body with the same fields and defaults as buildRequestParams.
     */
    public JSONObject buildDetailParams(String type, String issueId){
        appPrefs = this.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        JSONObject params = new JSONObject();
        try{
            params.put("google_id", appPrefs.getString("GOOGLE_ID", ""));
            params.put("google_email", appPrefs.getString("GOOGLE_EMAIL", ""));
            params.put("email", appPrefs.getString("WUNZINN_ACC_EMAIL", ""));
            params.put("facebook_id", appPrefs.getString("FACEBOOK_ID", ""));
            params.put("udid", Util.getUdid(this));
            params.put("type", type);
            params.put("issue_id", issueId);
            params.put("login_type", appPrefs.getInt("LOGIN_IN_TYPE", 0));
            params.put("device_size", appPrefs.getString(Constants.screenSizeKey, ""));
            params.put("platform", 2);
            params.put("linked", appPrefs.getBoolean("LINKED", false));
            params.put("sub_id", ""+appPrefs.getString("MCONNECT_ID", ""));

        }catch(JSONException je){
            je.printStackTrace();
        }
        return params;
    }

    /**
     * Looks up the views of activity_audio_detail, so setContentView must have run first. The
     * three button layouts send their taps to this activity's onClick.
     */
    public void bindViews(){
        coverImage = (ImageView) findViewById(R.id.detail_audio_cover);
        titleText = (TextView) findViewById(R.id.detail_audio_title);
        authorText = (TextView) findViewById(R.id.detail_audio_author);
        durationText = (TextView) findViewById(R.id.detail_audio_duration);
        priceText = (TextView) findViewById(R.id.detail_audio_price);
        fileSizeText = (TextView) findViewById(R.id.detail_audio_file_size);
        progressText = (TextView) findViewById(R.id.detail_progress_indicator);
        hiddenSummaryText = (TextView) findViewById(R.id.detail_summary);
        actionButtonText = (TextView) findViewById(R.id.detail_button_play_text);
        infoText = (TextView) findViewById(R.id.detail_info_icon_text);
        ratingText = (TextView) findViewById(R.id.detail_rate_text);
        playLayout = (RelativeLayout) findViewById(R.id.detail_play_layout);
        playLayout.setOnClickListener(this);
        secondaryLayout = (RelativeLayout) findViewById(R.id.detail_button_layout);
        secondaryLayout.setOnClickListener(this);
        tertiaryLayout = (RelativeLayout) findViewById(R.id.detail_quiz_sms_layout);
        tertiaryLayout.setOnClickListener(this);

        relatedContainer = (LinearLayout) findViewById(R.id.related_group_layout);

        summaryText = (ExpandableTextView) findViewById(R.id.expand_summary);

        extraText = (TextView) findViewById(R.id.audiobook_extra_text);
    }

    /**
     * getSupportActionBar returns a bar only after setSupportActionBar has run, so onCreate calls
     * this after setting the toolbar.
     */
    public void setupActionBar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_custom_runner_layout);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EBC02E")));
        getSupportActionBar().setElevation(0);
    }

    /**
     * When the DownloadType entry for this id is stored as false, the button reads Cancel Download
     * and the progress text is hidden. Otherwise, including when the entry is missing, the label
     * comes from refreshPlayState.
     */
    public void updateDownloadButton(){
        boolean downloadType = tempPrefs.getBoolean(audio.audioUniqIdx+"DownloadType", true);
        if(!downloadType){
            actionButtonText.setText("Cancel Download");
            progressText.setVisibility(View.INVISIBLE);
        }else{
            refreshPlayState();
        }
    }



    /**
     * Sets the button label from the database and the stored file: Play when both the database
     * entry and the file exist, Download otherwise. Any exception is logged and the label stays as
     * it was.
     */
    public void refreshPlayState(){
        try{
            if(audioDao.exists(audio.audioUniqIdx)){
                if(Util.isAudioFileExists(getApplicationContext(), audio.audioUniqIdx)){
                    actionButtonText.setText("Play");
                    isDownloaded = true;
                }else{
                    actionButtonText.setText("Download");
                    isDownloaded = false;
                }
            }else{
                // isDownloaded keeps its previous value when the database has no entry for this
                // id.
                actionButtonText.setText("Download");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the download service for this audio, stores download flags for its id, and relabels
     * the button.
     */
    public void startDownload(){
        Intent downloadService = new Intent(this
                .getApplicationContext(), FileDownloadServiceAUDIO.class);
        // the file is saved under fileName, and this screen looks for it under audioUniqIdx
        audio.fileName = audio.audioUniqIdx;
        // The whole entity, with fileName just set, goes to the service as an extra under
        // DOWNLOAD_BOOK_INFO.
        downloadService.putExtra("DOWNLOAD_BOOK_INFO",
                audio);
        startService(downloadService);

        Util.saveTempDownloadFlag(getApplicationContext(),
                audio.audioUniqIdx,
                true,
                true, false);

        // Refresh the button for the new download state
        updateDownloadButton();
    }

    /**
     * Listens for the local broadcast action RECIEVER_FILTER_AUDIO_DOWNLOADED. Only a
     * RECIEVER_MESSAGE equal to RECIEVER_MESSAGE_FINISH, case ignored, is acted on.
     */
    public void registerDownloadReceiver(){
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                if (arg1.getStringExtra("RECIEVER_MESSAGE")
                        .equalsIgnoreCase(
                                "RECIEVER_MESSAGE_FINISH")) {
                    // Refreshes the download button once a download has finished.

                    try{
                        // The extra checks run only when BOUGHT_BOOK_VALUE is false or absent.
                        // Each check sits in its own try, so a failure in one still lets the
                        // others and the button refresh run.
                        if (arg1.getBooleanExtra(
                                "BOUGHT_BOOK_VALUE", false) == false) {
                            try{
                                // A TRANSACTION_STATUS of 6 opens FillBalanceHelper's subscription
                                // dialog over this screen.
                                if(arg1.getIntExtra("TRANSACTION_STATUS", 0) == 6){
                                    FillBalanceHelper balHelper = new FillBalanceHelper(AudioDetail.this);
                                    balHelper.showSubscriptionDialog();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            // A non-empty DOWNLOAD_MESSAGE is shown as a short toast, and an empty
                            // one is skipped.
                            try{
                                if (!arg1
                                        .getStringExtra(
                                                "DOWNLOAD_MESSAGE")
                                        .equalsIgnoreCase(
                                                "")) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            ""
                                                    + arg1.getStringExtra("DOWNLOAD_MESSAGE"),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }


                            try{
                                arg1.getBooleanExtra(
                                        "DOWNLOAD_ERROR", false);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // Runs for every finish broadcast, whatever the extras held.
                    updateDownloadButton();
                }
            }
        };

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process reach it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver, new IntentFilter("RECIEVER_FILTER_AUDIO_DOWNLOADED"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getInstance returns one manager per application whatever context is passed, so this
        // removes the receiver that was added with the application context. Without it the manager
        // would keep the receiver, and through it this finished screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }


    /**
     * Asks whether to stop the running download. The positive button is labelled Cancel and only
     * closes the dialog; the stop runs on the negative button labelled Ok.
     */
    public void confirmStopDownload(){
        AlertDialog.Builder b = new AlertDialog.Builder(AudioDetail.this);
        b.setMessage("This audio book is downloading. Do you want to stop downloading?");
        b.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        b.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Stores false flags for this id, then sets isBuy to 1 or 0 from isStopRequested,
                // deletes the partial file if present, and relabels the button.
                Util.saveTempDownloadFlag(
                        getApplicationContext(),
                        audio.audioUniqIdx,
                        false,
                        false, false);
                if (isStopRequested) {
                    audio.isBuy = 1;
                } else {
                    audio.isBuy = 0;
                }

                try{
                    // The file is looked for at the sdcard path, a slash, the audioUniqIdx and
                    // .mp3; exceptions while checking or deleting are logged.
                    File downloadedFile = new File(
                            Constants.getSdcardPath(getApplicationContext()) + "/"
                                    + audio.audioUniqIdx + ".mp3");

                    if(downloadedFile.exists()){
                        downloadedFile.delete();
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
                updateDownloadButton();
            }
        });
        b.show();
    }

    /**
     * Handles the play area only. The result depends, in this order, on the downloading flag,
     * isDownloaded, the login flag and the limit on stored audios.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.detail_play_layout:

                if(tempPrefs.getBoolean(audio.audioUniqIdx, false)){
                    // Currently Downloading.
                    confirmStopDownload();
                }else{
                    if(isDownloaded){
                        // If its downloaded, just open AudioPlayBackActivity
                        int audioIndex = 0;
                        try{
                            // If the index lookup throws, playback opens at index 0.
                            audioIndex = UtilFunctions.findAudioIndex(this, audio.audioUniqIdx);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        Intent audioIntent = new Intent(this, AudioPlaybackActivity.class);
                        audioIntent.putExtra("AUDIO_FROM_LIBARAY", true);
                        audioIntent.putExtra("AUDIO_POSITION", audioIndex);
                        audioIntent.putExtra("AUDIO_BOOK_ID", audio.audioUniqIdx);
                        startActivity(audioIntent);
                    }else{
                        // Without a completed login, the dialog offers Ok, which opens
                        // ChooseLoginActivity with from_screen 3, or Cancel, which just closes it.
                        if(!appPrefs.getBoolean("LOGIN_COMPLETED", false)){
                            AlertDialog.Builder ab = new AlertDialog.Builder(this);
                            LayoutInflater pInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View layout = pInflater.inflate(R.layout.download_content_payment_dialog,
                                    null);

                            ab.setView(layout);

                            ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // redirect to login page
                                    Intent i = new Intent(AudioDetail.this, ChooseLoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("from_screen",3);
                                    startActivity(i);
                                }
                            });

                            ab.setNegativeButton("Cancel", null);
                            AlertDialog alertDialog = ab.create();

                            alertDialog.show();
                        }else {
                            // This branch builds its own AudioDao over a new DatabaseHelper
                            // instead of using the field set in onCreate.
                            AudioDao audioDao = new AudioDao(new DatabaseHelper(context));
                            int maxCount = 10; // At most 10 audio books may be downloaded.
                            ArrayList<AudioEntity> audios = new ArrayList<>();

                            audios = audioDao.getAll();

                            int count = audios.size();
                            boolean isExists = audioDao.exists(audio.audioUniqIdx);

                            // Below 10 stored audios any download may be confirmed; at 10 or more,
                            // only an audio already in the database may be downloaded again. For
                            // example, 10 stored without this id gives the over-limit toast, and
                            // 10 stored including this id asks for confirmation. Both paths need a
                            // network.
                            if(count < maxCount){
                                if(NetworkListener.isNetworkAvailable(
                                        getApplicationContext())){
                                    showDownloadConfirm("Are you sure want to download this audio book?", actionDownload);
                                }else{
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Please, check internet connection!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if(isExists){
                                    if(NetworkListener.isNetworkAvailable(
                                            getApplicationContext())){
                                        showDownloadConfirm("Are you sure want to download this audio book?", actionDownload);
                                    }else{
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Please, check internet connection!",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(context, "Over limit! .Please, delete one book.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    }
                }
                break;
        }
    }

    /**
     * The order of steps matters: the layout comes before bindViews, setSupportActionBar before
     * setupActionBar, and audio is read before any view is filled from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_detail);

        tempPrefs = getSharedPreferences(
                "TEMP", Context.MODE_PRIVATE);


        appPrefs = this.getSharedPreferences("thansin", Context.MODE_PRIVATE);

        toolbar = (Toolbar)findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        setupActionBar();

        // The toolbar's navigation icon closes the screen the same way as the home item.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // context holds the application context, used for tracking, typefaces, toasts and the DAO
        // built in onClick.
        this.context = getApplicationContext();

        Util.trackEvent(context, "Audio Detail");

        app = (ThanSinApplication) this.getApplicationContext();
        deviceSize = app.getPreferences().getString(Constants.screenSizeKey, "");

        audioDao = new AudioDao(app.getDatabaseHelper());

        try{
            // The caller must pass an AudioEntity under AUDIO_DETAIL_OBJ. A missing or wrong extra
            // is only logged and leaves audio null, and the thumb load below then throws.
            audio = (AudioEntity) getIntent().getSerializableExtra(
                    "AUDIO_DETAIL_OBJ");
        }catch(Exception ex){
            ex.printStackTrace();
        }

        bindViews();
        Picasso.with(getApplicationContext()).load(audio.thumb).placeholder(R.drawable.default_thumb).into(coverImage);

        // Same isEmbed rule as the related rows: Zawgyi unless the preference is stored as false.
        if(appPrefs.getBoolean(Constants.isEmbed, true)){
            titleText.setTypeface(Util.getZawgyiTypeface(context));
            authorText.setTypeface(Util.getZawgyiTypeface(context));
            hiddenSummaryText.setTypeface(Util.getZawgyiTypeface(context));
            extraText.setTypeface(Util.getZawgyiTypeface(context));
        }

        titleText.setText(audio.audioTitle);
        authorText.setText(audio.author);
        durationText.setText(audio.duration);
        priceText.setText(audio.price);

        fileSizeText.setText("File size : "+audio.fileSize);

        hiddenSummaryText.setText(audio.summary);
        // The plain summary view is filled but hidden, and the expandable view shows the text.
        hiddenSummaryText.setVisibility(View.GONE);
        summaryText.setText(audio.summary);

        // updateDownloadButton may call refreshPlayState again. Both run before the receiver is
        // registered, so the first label reflects the stored state.
        refreshPlayState();
        updateDownloadButton();
        registerDownloadReceiver();

        // The related section loads last, after the main details are already on screen.
        loadRelated();

        // Passes this screen to the application; onResume repeats this each time the screen
        // returns to the front.
        app.setActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up from the action bar finishes the screen, and the item is still passed to the
        // superclass afterwards.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause(){
        super.onPause();
        System.gc();
    }

    @Override
    protected void onResume(){
        super.onResume();
        app.setActivity(AudioDetail.this);
    }
}
