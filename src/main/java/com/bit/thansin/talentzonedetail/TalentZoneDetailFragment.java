/*
 * Shows the detail screen for one talent-zone video. A presenter is attached through setPresenter
 * and started from onCreateView. It loads the item and hands it back through showDetail, which
 * fills the text fields, embeds a VideoFragment, loads the avatar, seeds the comment list and sets
 * the like styling. Taps on the like, play, comment and download views call the presenter or start
 * download services, and the presenter reports back through showLikeStatus, showComment,
 * showPlaying and the progress methods. A separate Volley request built from stored login values
 * fetches the linked original song and opens DetailActivity when the server answers with result 1.
 */
package com.bit.thansin.talentzonedetail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.adapter.VerticalSpaceItemDecoration;
import com.bit.thansin.adapter.VideoCommentAdapter;
import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.fragments.DetailActivity;
import com.bit.thansin.fragments.VideoFragment;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.rest.ApiManager;
import com.bit.thansin.rest.GooglePlusResponse;
import com.bit.thansin.rest.TalentZoneDetailResponse;
import com.bit.thansin.services.FileDownloadService;
import com.bit.thansin.services.FileDownloadServiceVideo;
import com.bit.thansin.util.CircleImageView;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.LoginType;
import com.bit.thansin.util.Util;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the view side of TalentZoneDetailContract. The click handlers read the detailResponse
 * field, so they rely on showDetail having stored a response first.
 */
public class TalentZoneDetailFragment extends Fragment implements TalentZoneDetailContract.View
{
    /**
     * Must be set through setPresenter before onCreateView runs, because onCreateView calls start
     * on it and the click handlers forward to it.
     */
    private TalentZoneDetailContract.Presenter presenter;
    private TextView titleText, artistText, albumText, likeCountText, playText;
    private CircleImageView avatarImage;
    private ImageView likeIcon, sendButton;
    private ImageView playIcon;
    private LinearLayout commentLayout, likeLayout, expandLayout, videoContainer, detailLayout;
    private LinearLayout downloadLayout, downloadServiceLayout,originalSongLayout;
    private EditText commentInput;
    private RecyclerView commentList;
    /**
     * Owned here and handed by reference to VideoCommentAdapter, so every change is followed by
     * notifyDataSetChanged. showDetail appends the loaded comments, and showComment inserts a new
     * one at index 0 so the newest stays on top.
     */
    private List<TalentZoneDetailResponse.Comment> comments;
    private VideoCommentAdapter commentAdapter;
    /**
     * Starts false and is flipped on each tap of the expand layout. It decides the state of the
     * play controls and what playAudio is told.
     */
    private boolean playing;
    private NestedScrollView scrollView;
    private ViewGroup.LayoutParams originalLayoutParams;
    /**
     * Created anew in showDetail and added into the video_container view of this fragment's
     * layout.
     */
    public VideoFragment videoFragment;
    private ProgressBar loadingBar, playProgress;
    /**
     * Points at the "thansin" preferences file. onCreate opens it from the application context,
     * and buildRequestJson opens the same file again from the activity.
     */
    private SharedPreferences preferences;

    /**
     * audioEntity and resultCode are written by parseAudioDetail and read straight afterwards by
     * DetailResponseListener to decide whether DetailActivity opens.
     */
    private AudioEntity audioEntity;
    /**
     * Shared by requestAudioDetail and showProgressDialog. Each of them replaces it with a new
     * dialog, and dismiss only acts on the latest one.
     */
    private ProgressDialog progressDialog;
    private int resultCode;
    private ThanSinApplication app;
    /**
     * Stays null until showDetail runs. After that, showLikeStatus keeps its isLike flag in step
     * with the server.
     */
    private TalentZoneDetailResponse detailResponse;

    /**
     * The list is created here so the adapter built in onCreateView always receives a non-null
     * list, even before any detail has loaded.
     */
    public TalentZoneDetailFragment()
    {
        comments = new ArrayList<>();
    }

    public static TalentZoneDetailFragment newInstance(AudioEntity book)
    {
        return new TalentZoneDetailFragment();
    }

    /**
     * Uses the window token of whichever view in the activity has focus. When nothing has focus,
     * the keyboard is left as it is.
     */
    public void hideKeyboard()
    {
        View view = getActivity().getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Called by the presenter after a like request. Writing isLike back into detailResponse means
     * the next tap sends the new state. For example, status 1 with "12" gives liked styling and
     * the text "12". Any other status gives unliked styling.
     */
    @Override
    public void showLikeStatus(int status, String likeCount)
    {
        if (status == 1)
        {
            detailResponse.video.isLike = 1;
            setLikedState(true);
            likeCountText.setText("" + likeCount);
        }
        else
        {
            likeCountText.setText("" + likeCount);
            detailResponse.video.isLike = 0;
            setLikedState(false);
        }
    }

    /**
     * Clearing the input fires the TextWatcher with a count of 0, which hides the send button
     * again.
     */
    @Override
    public void showComment(TalentZoneDetailResponse.Comment comment)
    {
        comments.add(0, comment);
        commentInput.setText("");
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDetail(TalentZoneDetailResponse response)
    {
        // Reverses showProgress by hiding the loading bar and revealing the scrollable content.
        loadingBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        detailResponse = response;
        // Builds the player from the streaming link and thumbnail, then adds it through
        // getFragmentManager into the container inside this fragment's layout.
        videoFragment = VideoFragment.newInstance(detailResponse.video.streamingLink, detailResponse.video.thumb);
        getFragmentManager().beginTransaction().add(R.id.video_container, videoFragment).commit();

        // Each value is shown after a ": " prefix. The album line shows the channel name.
        titleText.setText(": " + response.video.title);
        artistText.setText(": " + response.video.artist);
        albumText.setText(": " + response.video.channelName);

        // Profile picture comes from Facebook when linked, otherwise from Google+ (except an mConnect login)
        if (preferences.getBoolean("LOGIN_COMPLETED", false))
        {
            // A non-empty FACEBOOK_ID selects the Facebook Graph picture URL in large size.
            // Picasso shows the placeholder until the image arrives.
            if (!preferences.getString("FACEBOOK_ID", "").equalsIgnoreCase(""))
            {
                String facebookUrl = "https://graph.facebook.com/" + preferences.getString("FACEBOOK_ID", "") + "/picture?type=large";
                Picasso.with(FacebookSdk.getApplicationContext()).load(facebookUrl).placeholder(R.drawable.placeholder_mcd_ic).into(avatarImage);
            }
            else
            {
                // An mConnect login skips the Google lookup, so the avatar keeps its layout default.
                if (preferences.getInt("LOGIN_IN_TYPE", 0) != LoginType.MCONNECT)
                {
                    String googleUrl = "https://www.googleapis.com/plus/v1/people/" + preferences.getString("GOOGLE_ID", "") +
                            "?fields=image&key=YOUR_GOOGLE_API_KEY";

                    // The profile lookup is queued asynchronously through ApiManager, so the
                    // avatar only changes later, when onResponse runs.
                    ApiManager.getGooglePlusProfileApi(FacebookSdk.getApplicationContext()).get(googleUrl).enqueue(new Callback<GooglePlusResponse>()
                    {
                        @Override
                        public void onResponse(Response<GooglePlusResponse> response)
                        {
                            // error responses carry no body, and the avatar keeps its placeholder
                            if (response.body() != null)
                            Picasso.with(FacebookSdk.getApplicationContext()).load(response.body().image.url).placeholder(R.drawable.placeholder_mcd_ic).into(avatarImage);
                        }

                        // On failure the avatar stays at whatever it already shows.
                        @Override
                        public void onFailure(Throwable t)
                        {

                        }
                    });
                }
            }
        }

        // The count is shown as text exactly as it arrives in the response.
        likeCountText.setText("" + detailResponse.video.likeCount);

        // Only the value 1 counts as liked. Every other value, including 0, gets the unliked
        // styling.
        if (detailResponse.video.isLike == 1)
        {
            setLikedState(true);
        }
        else
        {
            setLikedState(false);
        }

        // Loaded comments are appended in response order, after any entries already in the list.
        for (TalentZoneDetailResponse.Comment comment : response.video.comment)
        {
            comments.add(comment);
        }

        // A null or empty itemLinkOriginal hides the layout with INVISIBLE rather than GONE, so it
        // keeps its space. The click handler repeats the same check.
        if(detailResponse.video.itemLinkOriginal!=null && !detailResponse.video.itemLinkOriginal.equalsIgnoreCase("")){
            originalSongLayout.setVisibility(View.VISIBLE);
        }else{
            originalSongLayout.setVisibility(View.INVISIBLE);
        }

        // One refresh after every change to the list, which covers all the appended comments at
        // once.
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(TalentZoneDetailContract.Presenter presenter)
    {
        this.presenter = presenter;
    }

    /**
     * Fetches the item detail for the given type and id. The URL comes from preferences under
     * Constants.issueDetail, with a built-in default. Because a JSON body is always supplied,
     * Volley sends it as a POST.
     */
    public void requestAudioDetail(String type, String id)
    {
        String url = preferences.getString(Constants.issueDetail, "https://backend.example/thansin/api/issue_detail");

        JsonObjectRequest audioDetailRequest = new JsonObjectRequest(url, buildRequestJson(type, id), new
                DetailResponseListener(), new DetailErrorListener())
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return Util.buildAuthHeaders(getActivity());
            }
        };

        // The tag lets queued or running requests of this kind be found and cancelled by
        // Constants.audioDetailRequest.
        audioDetailRequest.setTag(Constants.audioDetailRequest);
        app.addToRequestQueue(audioDetailRequest, Constants.audioDetailRequest);

        // The dialog is shown after queuing. Volley delivers responses on the main thread later,
        // so the dialog exists by the time either listener dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    /**
     * Parses the reply into audioEntity. Only when the server's result equals 1 does it start
     * DetailActivity, with the entity under "AUDIO_DETAIL_OBJ".
     */
    class DetailResponseListener implements com.android.volley.Response.Listener<JSONObject>
    {
        @Override
        public void onResponse(JSONObject response)
        {
            APPLog.info("Audio Detail Json Response", "" + response.toString());

            progressDialog.dismiss();
            parseAudioDetail(response);

            if (resultCode == 1)
            {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("AUDIO_DETAIL_OBJ", audioEntity);
                startActivity(intent);
            }
        }
    }

    /**
     * On a network or server error the loading dialog closes, and the user gets no other feedback.
     */
    class DetailErrorListener implements com.android.volley.Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a new AudioEntity on every call. genre and album_name have their own try blocks, so a
     * missing one leaves that field unset and parsing goes on. Any other missing key jumps to the
     * outer catch, which skips the rest of the fields and the dismiss call.
     */
    public void parseAudioDetail(JSONObject response)
    {
        JSONObject musicJSONObj;
        try
        {
            audioEntity = new AudioEntity();
            // org.json getInt also accepts a numeric string, so both 1 and "1" give resultCode 1.
            // When the result is not 1, the music object is never read.
            resultCode = response.getInt("result");

            if (resultCode == 1)
            {
                musicJSONObj = response.getJSONObject("music");

                audioEntity.idx = musicJSONObj.getString("idx");
                audioEntity.audioTitle = musicJSONObj.getString("title");
                audioEntity.price = musicJSONObj.getString("price");
                audioEntity.thumb = musicJSONObj.getString("thumb");
                audioEntity.duration = musicJSONObj.getString("duration");
                audioEntity.audioUniqIdx = musicJSONObj.getString("music_uniq_idx");
                audioEntity.fileSize = musicJSONObj.getString("filesize");

                try
                {
                    audioEntity.genre = musicJSONObj.getString("genre");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    audioEntity.albumName = musicJSONObj.getString("album_name");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                audioEntity.albumPrice = musicJSONObj.getString("album_price");
                audioEntity.artist = musicJSONObj.getString("artist");
                audioEntity.sampleLink = musicJSONObj.getString("sample_link");
                audioEntity.isBuy = musicJSONObj.getInt("is_buy");
                audioEntity.isRent = musicJSONObj.getInt("is_rent");
                audioEntity.active = musicJSONObj.getInt("active");
                audioEntity.type = musicJSONObj.getString("type");
                audioEntity.summary = musicJSONObj.getString("summary");
                audioEntity.fileName = musicJSONObj.getString("file_name");
            }

            progressDialog.dismiss();
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the content and shows the loading bar until showDetail swaps them back.
     */
    @Override
    public void showProgress(boolean active)
    {
        scrollView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * With active true, a new cancelable dialog is shown with the given title. With false, the
     * current dialog is dismissed if one exists. The send button uses the true case before posting
     * a comment.
     */
    @Override
    public void showProgressDialog(boolean active, String title)
    {
        if (active)
        {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(true);
            progressDialog.setMessage(title);
            progressDialog.show();
        }
        else
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Assembles the body for the detail request from stored login values. Missing entries fall
     * back to "", 0 or false, and platform is fixed at 2. A JSONException is only printed, so the
     * object returned may hold just the fields put before the failure.
     */
    public JSONObject buildRequestJson(String type, String id)
    {
        preferences = getActivity().getSharedPreferences("thansin", Context.MODE_PRIVATE);

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("google_id", preferences.getString("GOOGLE_ID", ""));
            jsonObject.put("google_email", preferences.getString("GOOGLE_EMAIL", ""));
            jsonObject.put("email", preferences.getString("WUNZINN_ACC_EMAIL", ""));
            jsonObject.put("facebook_id", preferences.getString("FACEBOOK_ID", ""));
            jsonObject.put("udid", Util.getUdid(getActivity()));
            jsonObject.put("type", type);
            jsonObject.put("issue_id", id);
            jsonObject.put("login_type", preferences.getInt("LOGIN_IN_TYPE", 0));
            jsonObject.put("device_size", preferences.getString(Constants.screenSizeKey, ""));
            jsonObject.put("platform", 2);
            jsonObject.put("linked", preferences.getBoolean("LINKED", false));
            // sub_id is always sent as a string, with "" when no MCONNECT_ID is stored.
            jsonObject.put("sub_id", "" + preferences.getString("MCONNECT_ID", ""));
            APPLog.info("book detail request json", jsonObject.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads the static TalentZoneDetailActivity.isFullScreen flag. In full screen the detail
     * section shrinks to 0 by 0 and the video container takes the display's width and height.
     * Otherwise the detail section wraps its content, and the container spans the width at a fixed
     * height of 600 pixels.
     */
    public void updateLayoutSize()
    {
        if (TalentZoneDetailActivity.isFullScreen)
        {
            ViewGroup.LayoutParams params = detailLayout.getLayoutParams();
            params.height = 0;
            params.width = 0;
            detailLayout.setLayoutParams(params);

            params = videoContainer.getLayoutParams();
            params.height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            videoContainer.setLayoutParams(params);
        }
        else
        {
            ViewGroup.LayoutParams params = detailLayout.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            detailLayout.setLayoutParams(params);

            params = videoContainer.getLayoutParams();
            params.height = 600;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            videoContainer.setLayoutParams(params);
        }
    }

    /**
     * Starts the video download service with the entity under "DOWNLOAD_BOOK_INFO", then records a
     * temporary download flag keyed by audioUniqIdx.
     */
    public void downloadAudio(AudioEntity entity)
    {
        // The service is started with the application context, with the entity passed as the
        // intent extra.
        Intent downloadFileIntent = new Intent(FacebookSdk.getApplicationContext(), FileDownloadServiceVideo.class);
        downloadFileIntent.putExtra("DOWNLOAD_BOOK_INFO", entity);
        getActivity().startService(downloadFileIntent);

        // Runs as soon as startService returns, before the service has done any work.
        Util.saveTempDownloadFlag(FacebookSdk.getApplicationContext(), entity.audioUniqIdx, true, true, false);
    }

    /**
     * True switches the controls to "Stop" with the stop icon and shows the progress bar. False
     * restores "Play Audio" and the play icon and hides the bar.
     */
    @Override
    public void showPlaying(boolean active)
    {
        if (!active)
        {
            playText.setText("Play Audio");
            playIcon.setImageResource(R.drawable.play_btn);
            playProgress.setVisibility(View.INVISIBLE);
        }
        else
        {
            playText.setText("Stop");
            playIcon.setImageResource(R.drawable.stop_btn);
            playProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes three things together: the background drawable, the count text colour and the icon.
     * The two states have to stay in step.
     */
    public void setLikedState(boolean isLike)
    {
        if (isLike)
        {
            likeLayout.setBackgroundResource(R.drawable.talent_zone_detail_like_bk);
            likeCountText.setTextColor(getResources().getColor(R.color.white));
            likeIcon.setImageResource(R.drawable.talent_zone_like_icon);
        }
        else
        {
            likeLayout.setBackgroundResource(R.drawable.talent_zone_detail_dislike_bk);
            likeCountText.setTextColor(getResources().getColor(R.color.thansin_color));
            likeIcon.setImageResource(R.drawable.talent_zone_dislike_icon);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The application object is kept for its request queue, which requestAudioDetail uses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        preferences = FacebookSdk.getApplicationContext().getSharedPreferences("thansin", Context.MODE_PRIVATE);
        app = (ThanSinApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, because the fragment framework attaches the returned root
        // itself.
        View root = inflater.inflate(R.layout.talent_zone_detail_layout, container, false);

        loadingBar = (ProgressBar) root.findViewById(R.id.talent_zone_detail_loading);
        scrollView = (NestedScrollView) root.findViewById(R.id.detail_scroll);
        titleText = (TextView) root.findViewById(R.id.title);
        artistText = (TextView) root.findViewById(R.id.artist_text);
        albumText = (TextView) root.findViewById(R.id.album_text);
        avatarImage = (CircleImageView) root.findViewById(R.id.user_pic);
        commentLayout = (LinearLayout) root.findViewById(R.id.original_song_layout);
        downloadServiceLayout = (LinearLayout) root.findViewById(R.id.download_service_layout);
        downloadLayout = (LinearLayout) root.findViewById(R.id.download_layout);
        likeLayout = (LinearLayout) root.findViewById(R.id.like_layout);
        originalSongLayout = (LinearLayout) root.findViewById(R.id.original_song_layout);
        likeIcon = (ImageView) root.findViewById(R.id.like_icon);
        likeCountText = (TextView) root.findViewById(R.id.like_count_text);
        expandLayout = (LinearLayout) root.findViewById(R.id.expand_layout);
        playText = (TextView) root.findViewById(R.id.play_text);
        playIcon = (ImageView) root.findViewById(R.id.play_icon);
        commentList = (RecyclerView) root.findViewById(R.id.comment_list);
        commentInput = (EditText) root.findViewById(R.id.comment_input);
        sendButton = (ImageView) root.findViewById(R.id.send_btn);
        videoContainer = (LinearLayout) root.findViewById(R.id.video_container);
        detailLayout = (LinearLayout) root.findViewById(R.id.detail_layout);
        playProgress = (ProgressBar) root.findViewById(R.id.play_progress);

        originalLayoutParams = videoContainer.getLayoutParams();

        // Title, artist, album and the comment input all use the typeface returned by
        // Util.getZawgyiTypeface.
        titleText.setTypeface(Util.getZawgyiTypeface(FacebookSdk.getApplicationContext()));
        artistText.setTypeface(Util.getZawgyiTypeface(FacebookSdk.getApplicationContext()));
        albumText.setTypeface(Util.getZawgyiTypeface(FacebookSdk.getApplicationContext()));
        commentInput.setTypeface(Util.getZawgyiTypeface(FacebookSdk.getApplicationContext()));

        // A guest gets a dialog whose Ok button opens ChooseLoginActivity with from_screen 3. A
        // logged-in user's tap goes to the presenter as a like request.
        likeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!preferences.getBoolean("LOGIN_COMPLETED", false))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    View loginLayout = inflater.inflate(R.layout.dialog_not_login_layout, null);
                    builder.setView(loginLayout);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            Intent chooseLoginIntent = new Intent(FacebookSdk.getApplicationContext(), ChooseLoginActivity.class);
                            chooseLoginIntent.putExtra("from_screen", 3);
                            startActivity(chooseLoginIntent);
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else
                {
                    // Needs showDetail to have run first, because detailResponse stays null until
                    // then. The current liked flag is sent, and the result comes back through
                    // showLikeStatus.
                    presenter.postLike(detailResponse.video.isLike, detailResponse.video.idx);
                }
            }
        });

        // Behaves exactly like the icon handler, so a tap anywhere on the like area has the same
        // effect.
        likeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!preferences.getBoolean("LOGIN_COMPLETED", false))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    View loginLayout = inflater.inflate(R.layout.dialog_not_login_layout, null);
                    builder.setView(loginLayout);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            Intent chooseLoginIntent = new Intent(FacebookSdk.getApplicationContext(), ChooseLoginActivity.class);
                            chooseLoginIntent.putExtra("from_screen", 3);
                            startActivity(chooseLoginIntent);
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else
                {
                    presenter.postLike(detailResponse.video.isLike, detailResponse.video.idx);
                }
            }
        });

        // The expand layout works as the play and stop toggle for the item's audio.
        expandLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // playing starts false, so the first tap switches the play controls to "Stop" and
                // passes true to playAudio.
                if (playing)
                {
                    playing = false;
                }
                else
                {
                    playing = true;
                }
                showPlaying(playing);
                // The sample link and the new playing state go to the presenter together.
                presenter.playAudio(detailResponse.video.mp3Download, playing);
            }
        });

        // Uses the item's itemLinkOriginal as the issue id of a "music" detail request. When there
        // is no link, a toast is shown instead.
        originalSongLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(detailResponse.video.itemLinkOriginal!=null && !detailResponse.video.itemLinkOriginal.equalsIgnoreCase("")){
                    requestAudioDetail("music", detailResponse.video.itemLinkOriginal);
                }else{
                    Toast.makeText(getActivity(), "Original Song Not Available Yet.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only the Confirm button of the dialog starts a download. Cancel just closes it.
        downloadLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure want to download his song?");
                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        AudioEntity entity = new AudioEntity();
                        // active arrives as a string and goes through Integer.parseInt, so it has
                        // to hold digits, for example "1" becomes 1.
                        entity.active = Integer.parseInt(detailResponse.video.active);
                        entity.albumName = detailResponse.video.channelName;
                        entity.artist = detailResponse.video.artist;
                        entity.audioTitle = detailResponse.video.title;
                        // The download entity takes its unique id from musicUniqIdx and its file name
                        // from the title. Price is fixed to "Free".
                        entity.audioUniqIdx = detailResponse.video.musicUniqIdx;
                        entity.duration = detailResponse.video.duration;
                        entity.fileName = detailResponse.video.title;
                        entity.sampleLink = detailResponse.video.mp3Download;
                        entity.idx = detailResponse.video.idx;
                        entity.thumb = detailResponse.video.thumb;
                        entity.price = "Free";
                        downloadAudio(entity);
                    }
                }).setNegativeButton("Cancel", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Unlike the download layout, this one starts FileDownloadService with the raw
        // videoDownload URL and no AudioEntity.
        downloadServiceLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure want to download his song?");
                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Downloads the raw link into "thansin/" under external storage, marked as
                        // video, with musicUniqIdx passed through the service's own extra key.
                        Intent downloadServiceIntent = new Intent(FacebookSdk.getApplicationContext(), FileDownloadService.class);
                        downloadServiceIntent.putExtra("DOWNLOAD_URL", detailResponse.video.videoDownload);
                        downloadServiceIntent.putExtra("DESTINATION_PATH", Environment.getExternalStorageDirectory().toString() + "/thansin/");
                        downloadServiceIntent.putExtra("SONG_NAME", detailResponse.video.title);
                        downloadServiceIntent.putExtra(FileDownloadService.songIdExtra, detailResponse.video.musicUniqIdx);
                        downloadServiceIntent.putExtra(FileDownloadService.isVideoExtra, true);
                        getActivity().startService(downloadServiceIntent);
                    }
                }).setNegativeButton("Cancel", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Nested scrolling is turned off so the list scrolls as part of the enclosing
        // NestedScrollView. Items are spaced by VerticalSpaceItemDecoration(8).
        commentList.setLayoutManager(new LinearLayoutManager(FacebookSdk.getApplicationContext()));
        commentList.addItemDecoration(new VerticalSpaceItemDecoration(8));
        commentList.setNestedScrollingEnabled(false);

        commentAdapter = new VideoCommentAdapter(FacebookSdk.getApplicationContext(), comments);
        commentList.setAdapter(commentAdapter);

        // The send button stays hidden until the TextWatcher sees new characters.
        sendButton.setVisibility(View.GONE);

        // Commenting is only possible after login
        if (!preferences.getBoolean("LOGIN_COMPLETED", false))
        {
            // A non-focusable field cannot take typing, so a guest never brings up the send
            // button.
            commentInput.setFocusable(false);
        }

        commentInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // i2 is the number of characters inserted by this change. Typing one letter gives
                // 1 and shows the button. A deletion gives 0 and hides it, even if text is left in
                // the field.
                if (i2 > 0)
                {
                    sendButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The text is sent as it is, with no trim or empty check. A successful reply comes
                // back through showComment, which clears the field.
                String commentText = commentInput.getText().toString();
                showProgressDialog(true, "Sending comment");
                hideKeyboard();
                presenter.postComment(commentText, detailResponse.video.idx);
            }
        });

        // Any exception from start is printed and swallowed, so the layout is still returned and
        // the screen still appears.
        try
        {
            presenter.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return root;
    }

    @Override
    public void onDestroy()
    {
        // Audio is stopped through the presenter before the fragment is torn down.
        presenter.stopAudio();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
