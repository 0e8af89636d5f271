/*
 * Handles three server endpoints and one MediaPlayer on behalf of the detail view. Every request
 * copies the same identity block from shared preferences (Facebook id, Google email, login type,
 * device id, version, platform 2 and MCONNECT_ID) and takes its endpoint from a stored link, with
 * a built-in fallback. Replies arrive later through Retrofit callbacks that call into the view,
 * and failures are printed or shown as a toast. The player field is the only changing state:
 * playAudio always stops the old player first, and stopAudio is the one place it is released.
 */
package com.bit.thansin.talentzonedetail;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.bit.thansin.rest.ApiManager;
import com.bit.thansin.rest.CommentRequest;
import com.bit.thansin.rest.LikeRequest;
import com.bit.thansin.rest.LikeResponse;
import com.bit.thansin.rest.TalentZoneDetailRequest;
import com.bit.thansin.rest.TalentZoneDetailResponse;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads one talent video (ISSUE_ID) from talent_zone_detail_link, posts likes to
 * talent_zone_like_link and comments to talent_zone_comment_link through the Retrofit layer, and
 * plays the video's audio. It registers itself on the view when built.
 */
public class TalentZoneDetailPresenter implements TalentZoneDetailContract.Presenter
{
    /**
     * This is the application context passed in by the activity; it is used for preferences,
     * device info and toasts.
     */
    private Context context;
    private String issueId;
    private TalentZoneDetailContract.View view;
    private SharedPreferences prefs;
    /**
     * Null whenever nothing is playing; stopAudio sets it back to null.
     */
    private MediaPlayer mediaPlayer;

    public TalentZoneDetailPresenter(Context context, String issueId, TalentZoneDetailContract.View view)
    {
        this.context = context;
        this.issueId = issueId;
        this.view = view;
        prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        // Registration happens in the constructor, so the view has its presenter as soon as this
        // object exists, and no separate setup call is needed.
        view.setPresenter(this);
    }

    @Override
    public void start()
    {
        view.showProgress(true);

        // A link stored under Constants.talentZoneDetailLink wins; the built-in default is used
        // only when none is stored.
        String url = prefs.getString(Constants.talentZoneDetailLink, "https://api.example/thansin/api/talent_zone_detail");

        TalentZoneDetailRequest request = new TalentZoneDetailRequest();
        request.facebookId = prefs.getString("FACEBOOK_ID", "");
        request.googleEmail = prefs.getString("GOOGLE_EMAIL", "");
        request.loginType = prefs.getInt("LOGIN_IN_TYPE", 0);
        request.platform = 2;
        request.udid = Util.getUdid(context);
        request.version = Util.getVersionCode(context);
        // The same link answers a channel with type "channel" (ChannelActivity); one video is
        // asked for with type "video".
        request.type = "video";
        request.issueId = issueId;
        request.subId = "" + prefs.getString("MCONNECT_ID", "");

        ApiManager.getTalentZoneApi(context).getDetail(url, request).enqueue(new Callback<TalentZoneDetailResponse>()
        {
            @Override
            public void onResponse(Response<TalentZoneDetailResponse> response)
            {
                // error responses carry no body
                if (response.body() != null && response.body().video != null)
                {
                    view.showDetail(response.body());
                }
            }

            @Override
            public void onFailure(Throwable t)
            {
                // Failures are only printed; the view gets no call.
                t.printStackTrace();
            }
        });
    }

    /**
     * Likes the video when liked is not 1, otherwise takes the like back. The reply's finish_like
     * (1 when the video is now liked) and like_count go to showLikeStatus.
     */
    @Override
    public void postLike(int liked, String videoId)
    {
        String url = prefs.getString(Constants.talentZoneLikeLink, "https://api.example/thansin/api/talent_zone_like");

        LikeRequest request = new LikeRequest();
        request.googleEmail = prefs.getString("GOOGLE_EMAIL", "");
        request.facebookId = prefs.getString("FACEBOOK_ID", "");
        request.loginType = prefs.getInt("LOGIN_IN_TYPE", 0);
        request.platform = 2;
        request.udid = Util.getUdid(context);
        request.subId = "" + prefs.getString("MCONNECT_ID", "");
        request.version = Util.getVersionCode(context);
        // Toggles the like: liked 1 sends "0" to take the like back, and any other value sends
        // "1". For example, liked 0 sends "1".
        request.likeStatus = liked == 1 ? "0" : "1";
        request.postId = videoId;

        ApiManager.getTalentZoneApi(context).postLike(url, request).enqueue(new Callback<LikeResponse>()
        {
            @Override
            public void onResponse(Response<LikeResponse> response)
            {
                if (response.body() != null)
                {
                    // The view shows the state and count the server returns, not a locally flipped
                    // value.
                    view.showLikeStatus(response.body().finishLike, response.body().likeCount);
                }
            }

            @Override
            public void onFailure(Throwable t)
            {
                t.printStackTrace();
            }
        });
    }

    /**
     * Posts the comment. The reply is {result, message, comment} where comment is the saved one in
     * the detail's comment form; with result 1 it is shown on top, otherwise the message is.
     */
    @Override
    public void postComment(String comment, String videoId)
    {
        String url = prefs.getString(Constants.talentZoneCommentLink, "https://api.example/thansin/api/talent_zone_comment");

        CommentRequest request = new CommentRequest();
        request.googleEmail = prefs.getString("GOOGLE_EMAIL", "");
        request.facebookId = prefs.getString("FACEBOOK_ID", "");
        request.loginType = prefs.getInt("LOGIN_IN_TYPE", 0);
        request.platform = 2;
        request.udid = Util.getUdid(context);
        request.subId = "" + prefs.getString("MCONNECT_ID", "");
        request.version = Util.getVersionCode(context);
        request.comment = comment;
        request.postId = videoId;

        // With an Object body, Gson parses the reply into plain maps and lists; toJsonTree turns
        // it back into a JsonObject so fields can be read by name.
        ApiManager.getTalentZoneApi(context).postComment(url, request).enqueue(new Callback<Object>()
        {
            @Override
            public void onResponse(Response<Object> response)
            {
                // Both callbacks hide the progress dialog first, so it closes whatever the
                // outcome.
                view.showProgressDialog(false, "");
                if (response.body() != null)
                {
                    Gson gson = new Gson();
                    JsonObject reply = gson.toJsonTree(response.body()).getAsJsonObject();
                    // The generic parse turns numbers into doubles, so result arrives as 1.0;
                    // getAsInt still gives 1.
                    if (reply.get("result").getAsInt() == 1)
                    {
                        // The saved comment is parsed into the detail's Comment type, so
                        // showComment gets the same form as the comments already loaded.
                        view.showComment(gson.fromJson(reply.get("comment"), TalentZoneDetailResponse.Comment.class));
                    }
                    else
                    {
                        Toast.makeText(context, "" + reply.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t)
            {
                view.showProgressDialog(false, "");
                Toast.makeText(context, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Streams the video's audio when play is true, otherwise stops it. When the audio ends or
     * fails, the view goes back to its play state.
     */
    @Override
    public void playAudio(String sampleLink, boolean play)
    {
        // Stopping first means a new play request replaces the old player instead of running two
        // at once; with play false, nothing more happens.
        stopAudio();
        if (play)
        {
            try
            {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // setDataSource can throw for a bad link; the catch below releases the half-built
                // player and resets the view.
                mediaPlayer.setDataSource(sampleLink);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        // Playback starts only when prepareAsync has finished, so loading the
                        // stream does not hold up the caller.
                        mp.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        // Releases the player so the field is null again, then returns the view to
                        // its play state.
                        stopAudio();
                        view.showPlaying(false);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra)
                    {
                        stopAudio();
                        view.showPlaying(false);
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        return true;
                    }
                });
                mediaPlayer.prepareAsync();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                stopAudio();
                view.showPlaying(false);
            }
        }
    }

    /**
     * Stops and releases the audio player, if any.
     */
    @Override
    public void stopAudio()
    {
        if (mediaPlayer != null)
        {
            try
            {
                // stop() can throw IllegalStateException in some player states, for example while
                // still preparing; catching it lets release below still run.
                mediaPlayer.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            mediaPlayer.release();
            // Cleared so later calls find no player and do nothing.
            mediaPlayer = null;
        }
    }
}
