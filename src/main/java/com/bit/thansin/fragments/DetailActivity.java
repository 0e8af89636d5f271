/*
 * Shows one song or album passed in through the launching intent, lets the user stream a short
 * demo, and buy, download or play it. It also lists related songs fetched from the server.
 * onCreate reads the AudioEntity and prefs and builds the screen through initViews, then calls
 * requestRelatedAlbum, whose listener feeds parseRelatedAlbum and then populateRelated to build
 * one row per related song. Purchases run from the action button through a confirm dialog to
 * either an album transaction request or the download service. Local broadcasts and transaction
 * responses call reloadAfterPurchase and reloadDetail, which re-query the server so labels follow
 * the new state. All demo playback shares one MediaPlayer field and currentMusicId, and a static
 * downloadingSongs map marks titles being downloaded across every instance of this screen.
 */
package com.bit.thansin.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.media.AudioPlaybackActivity;
import com.bit.media.util.UtilFunctions;
import com.bit.thansin.APPLog;
import com.bit.thansin.Main;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.db.AudioDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.fragments.addon.FillBalanceHelper;
import com.bit.thansin.helper.PermissionUtil;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.services.FileDownloadServiceAUDIO;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.InfoUtil;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;
import com.bit.thansin.util.VerificationNumberUtil;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields shared between the main button, the demo button, related rows and
 * network callbacks. Volley delivers responses on the main thread, so those callbacks and click
 * handlers touch the fields without locking.
 */
public class DetailActivity extends AppCompatActivity {

    /**
     * Compared case-insensitively with AudioEntity.type; a match switches the screen, the buy flow
     * and the play action to album behaviour, and anything else is handled as a single track.
     */
    private static String ALBUM_TYPE = "album";
    private ImageView coverImage;
    private TextView titleText, albumNameText, artistText, genreText, priceText, actionText, demoButtonText, infoText;

    private LinearLayout relatedContainer, priceLayout, buttonLayout, playDemoLayout;
    private LayoutInflater layoutInflater;
    /**
     * The only player on the screen, used by the main demo button and every related row. Null
     * means nothing is playing, and stopDemo releases the player and sets it back to null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Replaced with a new list on every parseRelatedAlbum call. Row views keep their index into
     * this list as a tag, so the list must not change order while those rows are shown.
     */
    private ArrayList<AudioEntity> relatedAudios;
    /**
     * Comes from the AUDIO_DETAIL_OBJ intent extra, and parseDetail later overwrites its fields in
     * place rather than replacing the object.
     */
    private AudioEntity currentAudio;

    private SharedPreferences prefs;
    private ExpandableTextView descriptionText;

    private ProgressDialog progressDialog;

    private ImageView demoIcon;
    /**
     * Holds the "result" value of the last detail or related response; only 1 leads to parsing the
     * payload.
     */
    private int resultCode = 0;
    /**
     * Holds the see_more value from the most recent related response.
     */
    private int seeMoreFlag = 0;
    /**
     * Tag of the row whose demo is playing, in the form "MUSIC_ID" plus the row index, or "" when
     * the main demo button started playback. Row clicks compare against it to decide between
     * stopping and switching tracks.
     */
    private String currentMusicId = "";
    private BroadcastReceiver verificationReceiver;
    private BroadcastReceiver downloadReceiver;
    /**
     * When true the action button opens the player; when false it starts the buy, restore or
     * download flow. updateActionButton sets it, and the single-track buy confirm clears it.
     */
    boolean playMode = false;

    private ThanSinApplication app;
    private SharedPreferences tempPrefs;
    private AudioDao audioDao;
    /**
     * Set from the FROM_OTHER_APP extra; when true, onDestroy opens the main screen as this
     * activity finishes.
     */
    private boolean fromOtherApp = false;

    private ProgressBar demoProgress;
    private AlertDialog alertDialog;

    /**
     * Static, so it is shared by every DetailActivity instance and outlives them. Keys are audio
     * titles, not ids, so two songs with the same title share one flag. A key is added in
     * startDownload and removed after a purchase reload or a download error; a missing key counts
     * as not downloading.
     */
    public static Map<String, Boolean> downloadingSongs = new HashMap<String, Boolean>();

    /**
     * Walks the related list in order and returns the audioUniqIdx of the first entry whose file
     * is already on disk, or "" if none is. For example, if only the second of three songs has
     * been downloaded, its id is returned. The album play action uses "" to decide whether to ask
     * the user to download first.
     */
    public String findDownloadedIssue(ArrayList<AudioEntity> relatedAudios) {
        String downloadedIssue = "";
        for (int i = 0; i < relatedAudios.size(); i++) {
            if (Util.isAudioFileExists(getApplicationContext(), relatedAudios.get(i).fileName)) {
                downloadedIssue = relatedAudios.get(i).audioUniqIdx;
                break;
            }
        }
        return downloadedIssue;
    }

    /**
     * Binds every view and fills it from currentAudio, then wires the buttons. It must run after
     * prefs, app, currentAudio and audioDao are set, because updateActionButton and the typeface
     * checks read them. It also registers both broadcast receivers, so calling it a second time
     * would register them twice.
     */
    public void initViews() {
        coverImage = (ImageView) findViewById(R.id.detail_cover_image);
        titleText = (TextView) findViewById(R.id.detail_title_text);
        albumNameText = (TextView) findViewById(R.id.detail_album_text);
        artistText = (TextView) findViewById(R.id.detail_artist_text);
        genreText = (TextView) findViewById(R.id.detail_genre_text);
        priceText = (TextView) findViewById(R.id.detail_price_text);
        priceLayout = (LinearLayout) findViewById(R.id.detail_price_layout);
        playDemoLayout = (LinearLayout) findViewById(R.id.detail_play_demo_layout);

        demoProgress = (ProgressBar) findViewById(R.id.detail_play_demo_progress);
        // The demo spinner stays hidden until the user starts a demo.
        demoProgress.setVisibility(View.INVISIBLE);

        demoButtonText = (TextView) findViewById(R.id.detail_play_demo_text);
        demoIcon = (ImageView) findViewById(R.id.detail_play_demo_icon);

        descriptionText = (ExpandableTextView) findViewById(R.id.detail_description_text);
        infoText = (TextView) findViewById(R.id.title_info);
        relatedContainer = (LinearLayout) findViewById(R.id.row_related_container);

        // Needs playDemoLayout, demoButtonText and demoIcon, which are all looked up above this
        // call.
        setupDemoClick();
        // isEmbed defaults to true, so the bundled typeface is applied unless the preference has
        // been stored as false.
        if (prefs.getBoolean(Constants.isEmbed, true)) {
            titleText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
            artistText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
        }

        // Both views must be found before updateActionButton runs, because it writes the label and
        // attaches the click listener to them.
        buttonLayout = (LinearLayout) findViewById(R.id.detail_play_full_layout);
        actionText = (TextView) findViewById(R.id.detail_play_full_text);
        updateActionButton();

        // Any exception while starting the image load is printed, and the screen carries on with
        // the placeholder or no cover.
        try {
            Picasso.with(getApplicationContext())
                    .load(currentAudio.thumb)
                    .placeholder(R.drawable.b_penguin)
                    .into(coverImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (prefs.getBoolean(Constants.isEmbed, true)) {
            titleText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
            artistText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
            albumNameText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
            infoText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
        }
        artistText.setText("Artist :  " + currentAudio.artist);
        genreText.setText("Genre :  " + currentAudio.genre);
        genreText.setVisibility(View.GONE);
        titleText.setText("Title :  " + currentAudio.audioTitle);
        albumNameText.setText("Album Name :  " + currentAudio.albumName);

        // An album has no single price or demo, so the price row is hidden and the demo button is
        // made invisible while still taking up its space. A track shows its own price instead.
        if (currentAudio.type.equalsIgnoreCase(ALBUM_TYPE)) {
            priceLayout.setVisibility(View.GONE);
            priceText.setText(currentAudio.albumPrice);
            playDemoLayout.setVisibility(View.INVISIBLE);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
            priceText.setText("Price :  " + currentAudio.price);
        }
        descriptionText.setText(currentAudio.summary);
        // Both receivers are registered here and unregistered in onDestroy, so they are active for
        // the whole life of the activity.
        registerVerificationReceiver();
        registerDownloadReceiver();
        // Starts with an empty related list; rows appear only once populateRelated runs after the
        // related response.
        clearRelatedViews();
    }

    /**
     * Sets every related row except the one at index back to a play icon with its spinner hidden.
     * Passing -1 resets all rows. For example, tapping row 2 calls this with index 2, so row 2
     * keeps its pause icon while the others reset.
     */
    public void resetPlayIcons(LinearLayout relatedContainer, int index, String currentTag) {
        try {
            // A missing or empty container has nothing to reset.
            if (relatedContainer == null || relatedContainer.getChildCount() == 0) {
                return;
            }

            for (int i = 0; i < relatedContainer.getChildCount(); i++) {
                if (index != i) {
                    ImageView playTempIcon = (ImageView) relatedContainer.getChildAt(i).findViewById(R.id.row_audio_play_icon);
                    ProgressBar progress = (ProgressBar) relatedContainer.getChildAt(i).findViewById(R.id.row_audio_progress);
                    progress.setVisibility(View.INVISIBLE);
                    playTempIcon.setImageResource(R.drawable.ic_play_circle_fill);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurrentMusicId(String currentMusicId) {
        this.currentMusicId = currentMusicId;
    }

    /**
     * Builds the purchase confirm dialog but shows it only when LOGIN_COMPLETED is true. Otherwise
     * it shows a login prompt whose OK opens ChooseLoginActivity with from_screen 3. On confirm,
     * an album goes to the transaction request and a track goes straight to the download service.
     */
    public void showBuyConfirm(String msg, final AudioEntity entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
        builder.setMessage(msg);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (entity.type.equalsIgnoreCase(ALBUM_TYPE)) {
                    Util.trackEvent(getApplicationContext(), "Buy album confirm");
                    APPLog.verbose("Album", "buy whole item");
                    // The server item id is the album's audioUniqIdx with an "album_" prefix; for
                    // example, "42" is sent as "album_42".
                    requestAlbumPurchase("album_" + entity.audioUniqIdx);
                    // alertDialog is assigned below, before the dialog can be shown, so it refers
                    // to this same dialog when this handler runs.
                    alertDialog.dismiss();
                } else {
                    Util.trackEvent(getApplicationContext(), "Audio download confirm");
                    startDownload(entity);
                    // playMode is cleared so that another tap before the file arrives runs the
                    // download checks instead of opening the player.
                    actionText.setText("Play..");
                    playMode = false;
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Util.trackEvent(getApplicationContext(), "Audio download cancel");
            }
        });
        // Kept in a field so the album branch of the confirm handler can dismiss it.
        alertDialog = builder.create();
        if (!prefs.getBoolean("LOGIN_COMPLETED", false)) {
            AlertDialog.Builder ab = new AlertDialog.Builder(DetailActivity.this);
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ab.setView(mInflater.inflate(R.layout.dialog_thansin, null));
            ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(getApplicationContext(), ChooseLoginActivity.class);
                    intent.putExtra("from_screen", 3);
                    startActivity(intent);
                }
            });
            ab.setNegativeButton("Cancel", null);
            AlertDialog mAlert = ab.create();
            mAlert.show();

        } else {
            builder.show();
        }
    }

    /**
     * Confirm flow for a related row, gated on login like showBuyConfirm. On confirm it starts the
     * download and greys the row label to "Download". It also sets the row's titleText tag to
     * false, so later taps take the download path instead of opening the player.
     */
    public void showDownloadConfirm(String msg, final AudioEntity entity, final TextView actiontext, final TextView tagText) {
        Util.trackEvent(getApplicationContext(), "Audio download dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
        builder.setMessage(msg);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Util.trackEvent(getApplicationContext(), "Audio download confirm");
                startDownload(entity);
                actiontext.setText("Download");
                actiontext.setTextColor(Color.parseColor("#808080"));
                tagText.setTag(false);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Util.trackEvent(getApplicationContext(), "Audio download cancel");
            }
        });
        if (!prefs.getBoolean("LOGIN_COMPLETED", false)) {
            AlertDialog.Builder ab = new AlertDialog.Builder(DetailActivity.this);
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ab.setView(mInflater.inflate(R.layout.dialog_thansin, null));
            ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(getApplicationContext(), ChooseLoginActivity.class);
                    intent.putExtra("from_screen", 3);
                    startActivity(intent);
                }
            });
            ab.setNegativeButton("Cancel", null);
            AlertDialog mAlert = ab.create();
            mAlert.show();

        } else {
            builder.show();
        }
    }

    /**
     * Shows only the message with an OK button that closes it.
     */
    public void showDownloadingDialog(String msg, final AudioEntity entity, final boolean fromRelated, final TextView actiontext, final TextView tagText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();
    }

    /**
     * Posts a JSON body built by buildRelatedParams to the related-album URL, which is read from
     * prefs with a built-in fallback. Headers come from Util.buildAuthHeaders on every send. The
     * response goes to parseRelatedAlbum, and errors are ignored, which leaves the current rows in
     * place.
     */
    public void requestRelatedAlbum(final String type, String issueId) {

        String url = prefs.getString(Constants.relatedAlbum,
                "https://music.example/api/related_album");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, buildRelatedParams(type, issueId),
                new RelatedResponseListener(), new RelatedErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getApplicationContext());
            }
        };
        // The tag identifies this request in the application queue.
        jsObjRequest.setTag(Constants.audioRelatedRequest);
        app.addToRequestQueue(jsObjRequest, Constants.audioRelatedRequest);
    }

    /**
     * Streams a sample from a URL made of sampleLink plus the buildAuthQuery suffix. Each call
     * creates a new player and overwrites the field, so callers run stopDemo first when a player
     * already exists. Playback starts only once asynchronous preparation finishes. On completion
     * the matching controls are reset: the row's bar and icon when fromRelated is true, or the
     * main demo button otherwise. The player is then released.
     */
    public void playDemo(String tagValue, String sampleLink, final ProgressBar bar, final ImageView playIcon, final boolean fromRelated) {
        // Records which control owns playback; related rows pass "MUSIC_ID" plus their index, and
        // the main button passes "".
        setCurrentMusicId(tagValue);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(sampleLink + buildAuthQuery());
            APPLog.verbose("URL", sampleLink + buildAuthQuery());
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // bar and playIcon are null when the main button starts playback, so they are
                    // only touched on the related path.
                    if (fromRelated) {
                        bar.setVisibility(View.INVISIBLE);
                        playIcon.setImageResource(R.drawable.ic_play_circle_fill);
                    } else {
                        demoButtonText.setText("PLAY DEMO");
                        demoIcon.setImageResource(R.drawable.ic_play_demo);
                        demoProgress.setVisibility(View.INVISIBLE);
                        // -1 resets every related row, because the main demo has no row of its
                        // own.
                        resetPlayIcons(relatedContainer, -1, "");
                    }
                    try {
                        stopDemo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always starts a new related list. It fills the list only when result is 1, then removes the
     * old rows and builds new ones if any entries were parsed. A missing required key throws
     * JSONException partway through; the exception is caught at the end, so the old rows stay on
     * screen and the list holds only the entries parsed so far.
     */
    public void parseRelatedAlbum(JSONObject response) {
        try {
            relatedAudios = new ArrayList<AudioEntity>();
            resultCode = response.getInt("result");
            seeMoreFlag = response.getInt("see_more");
            // The array is read before the result check, so a response without related_album_songs
            // fails here even when result is not 1.
            JSONArray audiosArray = response.getJSONArray("related_album_songs");
            if (resultCode == 1) {
                for (int i = 0; i < audiosArray.length(); i++) {
                    AudioEntity audio = new AudioEntity();
                    JSONObject obj = audiosArray.getJSONObject(i);
                    audio.idx = obj.getString("item_idx");
                    audio.audioTitle = obj.getString("title");
                    audio.price = obj.getString("price");
                    audio.thumb = obj.getString("thumb");
                    audio.duration = obj.getString("duration");
                    // Related entries carry their id under issue_id, while the detail response
                    // uses music_uniq_idx.
                    audio.audioUniqIdx = obj.getString("issue_id");
                    audio.fileSize = obj.getString("filesize");

                    // genre and album_name are optional; when a key is absent, the entry keeps
                    // whatever AudioEntity holds by default.
                    try {
                        audio.genre = obj.getString("genre");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        audio.albumName = obj.getString("album_name");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    audio.albumPrice = obj.getString("album_price");
                    // The artist shown for related songs is read from vocalist_name_mm.
                    audio.artist = obj.getString("vocalist_name_mm");
                    audio.sampleLink = obj.getString("sample_link");
                    audio.isBuy = obj.getInt("is_buy");
                    audio.isRent = obj.getInt("is_rent");
                    audio.active = obj.getInt("active");
                    audio.type = obj.getString("type");
                    audio.fileName = obj.getString("file_name");
                    APPLog.verbose("Refresh", "" + audio.toString());
                    relatedAudios.add(audio);

                }

            }

            try {
                // Old rows are removed before new ones are added, so a refresh after a purchase or
                // download replaces the list rather than adding to it.
                if (relatedContainer != null && relatedContainer.getChildCount() != 0) {
                    relatedContainer.removeAllViews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (relatedAudios != null && relatedAudios.size() != 0) {
                populateRelated();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks the title up in the shared map. For an unknown title, get returns null and unboxing it
     * throws; the exception is caught, so the answer is false. Only a stored true gives true.
     */
    public boolean isDownloading(AudioEntity entity) {
        boolean mValue = false;
        if (DetailActivity.downloadingSongs != null) {
            try {
                mValue = DetailActivity.downloadingSongs.get(entity.audioTitle).booleanValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mValue;
    }

    /**
     * Reloads prefs from the "thansin" file and builds the request body. The body holds the saved
     * account identifiers, the device udid, the requested type and issue id, the login type, the
     * screen size, the platform code 2, the linked flag and the sub id. Missing preferences are
     * sent as "", 0 or false.
     */
    public JSONObject buildRelatedParams(String type, String issueId) {

        prefs = getApplicationContext().getSharedPreferences("thansin", Context.MODE_PRIVATE);
        JSONObject params = new JSONObject();
        try {
            params.put("google_id", prefs.getString("GOOGLE_ID", ""));
            params.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            params.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            params.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            params.put("udid", Util.getUdid(getApplicationContext()));
            params.put("type", type);
            params.put("issue_id", issueId);
            params.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            params.put("device_size", prefs.getString(Constants.screenSizeKey, ""));
            params.put("platform", 2);
            params.put("linked", prefs.getBoolean("LINKED", false));
            params.put("sub_id", prefs.getString("MCONNECT_ID", "") + "");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * The demo button works as a toggle by reading its own label: "STOP" means a demo is playing
     * and the tap stops it, and any other label starts one. With no connection it only shows the
     * no-connection notice.
     */
    public void setupDemoClick() {
        playDemoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkListener.isConnected(getApplicationContext())) {
                    if (demoButtonText.getText().toString().equalsIgnoreCase("STOP")) {
                        demoButtonText.setText("PLAY DEMO");
                        demoIcon.setImageResource(R.drawable.ic_play_demo);
                        demoProgress.setVisibility(View.INVISIBLE);
                        if (mediaPlayer != null) {
                            stopDemo();
                        }
                    } else {

                        // An existing player is stopped and released before playDemo overwrites
                        // the field, so the two branches differ only in that cleanup.
                        if (mediaPlayer != null) {
                            stopDemo();
                            playDemo("", currentAudio.sampleLink, null, null, false);
                        } else {
                            playDemo("", currentAudio.sampleLink, null, null, false);
                        }
                        demoButtonText.setText("STOP");
                        demoIcon.setImageResource(R.drawable.ic_pause_circle_fill);
                        demoProgress.setVisibility(View.VISIBLE);
                        // Starting the main demo resets every related row, since only one stream
                        // can play at a time.
                        resetPlayIcons(relatedContainer, -1, "");
                    }
                } else {
                    InfoUtil.showNoConnection(getApplicationContext());
                }
            }
        });
    }

    /**
     * Marks the title as downloading before the service starts, so isDownloading returns true at
     * once. The entity is passed whole in the DOWNLOAD_BOOK_INFO extra, and a temporary flag is
     * saved under its audioUniqIdx. The service reports back through the broadcast handled in
     * registerDownloadReceiver.
     */
    public void startDownload(AudioEntity fromComponentEntity) {
        Intent startDownload = new Intent(getApplicationContext(), FileDownloadServiceAUDIO.class);
        startDownload.putExtra("DOWNLOAD_BOOK_INFO", fromComponentEntity);
        downloadingSongs.put(fromComponentEntity.audioTitle, true);
        startService(startDownload);
        Util.saveTempDownloadFlag(getApplicationContext(), fromComponentEntity.audioUniqIdx, true, true, false);
    }

    /**
     * Plain notice whose OK and Cancel both just close it; it records the same tracking event as
     * the download dialog.
     */
    public void showMessage(String msg) {
        Util.trackEvent(getApplicationContext(), "Audio download dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


            }
        });
        builder.create().show();
    }

    /**
     * Copies the detail payload into the existing currentAudio when result is 1. If a required key
     * is missing, the JSONException stops the copy partway, so currentAudio ends up with a mix of
     * new and old fields. updateActionButton runs afterwards either way.
     */
    public void parseDetail(JSONObject response) {
        try {
            resultCode = response.getInt("result");
            if (resultCode == 1) {
                JSONObject obj = response.getJSONObject("music");
                currentAudio.idx = obj.getString("idx");
                currentAudio.audioTitle = obj.getString("title");
                currentAudio.price = obj.getString("price");
                currentAudio.thumb = obj.getString("thumb");
                currentAudio.duration = obj.getString("duration");
                // In the detail response the id is named music_uniq_idx, while related entries use
                // issue_id.
                currentAudio.audioUniqIdx = obj.getString("music_uniq_idx");
                currentAudio.fileSize = obj.getString("filesize");

                try {
                    currentAudio.genre = obj.getString("genre");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    currentAudio.albumName = obj.getString("album_name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentAudio.albumPrice = obj.getString("album_price");
                currentAudio.artist = obj.getString("artist");
                currentAudio.sampleLink = obj.getString("sample_link");
                currentAudio.isBuy = obj.getInt("is_buy");
                currentAudio.isRent = obj.getInt("is_rent");
                currentAudio.active = obj.getInt("active");
                currentAudio.type = obj.getString("type");
                currentAudio.summary = obj.getString("summary");
                currentAudio.fileName = obj.getString("file_name");

            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the action label and playMode from ownership, file presence and rental state. A bought
     * item whose file is present shows Play and opens the player. A bought album without files
     * hides the button, and a bought track without a file shows Download. An item not bought shows
     * Play only if its file exists and audioDao reports the rental available, otherwise "Buy (
     * price )". For example, isBuy 0 with the file present but no rental gives "Buy ( 500 )" for
     * price "500".
     */
    public void updateActionButton() {

        actionText.setText("Buy ( " + currentAudio.price + " )");
        if (currentAudio.isBuy == 1) {
            if (Util.isAudioFileExists(getApplicationContext(), currentAudio.fileName)) {
                if (Util.isAudioFileExists(getApplicationContext(), currentAudio.fileName)) {
                    actionText.setText("Play");
                    playMode = true;
                } else {
                    if (isDownloading(currentAudio)) {
                        actionText.setText("Play");
                        playMode = false;
                    } else {
                        if (currentAudio.type.equalsIgnoreCase(ALBUM_TYPE)) {
                            buttonLayout.setVisibility(View.INVISIBLE);
                            actionText.setText("Play All");
                            playMode = true;

                        } else {
                            actionText.setText("Play");
                            playMode = true;
                        }

                    }
                }
            } else {
                if (currentAudio.type.equalsIgnoreCase(ALBUM_TYPE)) {
                    buttonLayout.setVisibility(View.GONE);

                } else {
                    actionText.setText("Download");
                    playMode = false;
                }
            }

        } else {
            // A rented file counts as playable only while the rental is available, so a file left
            // on disk after the rental ends falls back to the Buy label.
            if (Util.isAudioFileExists(getApplicationContext(), currentAudio.fileName) && audioDao.isRentAvailable(currentAudio.audioUniqIdx)) {
                actionText.setText("Play");
                playMode = true;

            } else {
                actionText.setText("Buy ( " + currentAudio.price + " )");
                playMode = false;
            }
        }


        // Replaces any earlier listener, so this method can run again after a detail refresh. The
        // handler reads playMode, currentAudio and the label when clicked, not when attached.
        buttonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (playMode) {
                    // An album opens the player at the first related song found on disk. If the
                    // related list has not loaded or nothing is downloaded, the user is asked to
                    // download first.
                    if (currentAudio.type.equalsIgnoreCase(ALBUM_TYPE)) {
                        if (relatedAudios != null && relatedAudios.size() != 0) {
                            String downloadedIssueId = findDownloadedIssue(relatedAudios);
                            if (!downloadedIssueId.equalsIgnoreCase("")) {
                                try {
                                    // findAudioIndex gives the song's position in the local
                                    // library list, which the player receives as AUDIO_POSITION
                                    // together with the id.
                                    int searchResult = UtilFunctions.findAudioIndex(DetailActivity.this, downloadedIssueId);
                                    Intent i = new Intent(getApplicationContext(), AudioPlaybackActivity.class);
                                    i.putExtra("AUDIO_FROM_LIBARAY", true);
                                    i.putExtra("AUDIO_POSITION", searchResult);
                                    i.putExtra("AUDIO_BOOK_ID", downloadedIssueId);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                InfoUtil.showMessage(getApplicationContext(), "Please , download your songs!");
                            }

                        } else {
                            InfoUtil.showMessage(getApplicationContext(), "Please , download your songs!");
                            APPLog.verbose("Album Exit", "Album Not Exit");
                        }
                    } else {
                        try {
                            int searchResult = UtilFunctions.findAudioIndex(DetailActivity.this, currentAudio.audioUniqIdx);
                            Intent i = new Intent(getApplicationContext(), AudioPlaybackActivity.class);
                            i.putExtra("AUDIO_FROM_LIBARAY", true);
                            i.putExtra("AUDIO_POSITION", searchResult);
                            i.putExtra("AUDIO_BOOK_ID", currentAudio.audioUniqIdx);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    if (currentAudio.type.equalsIgnoreCase(ALBUM_TYPE)) {
                        // The current label text, such as "Buy ( 500 )", is inserted as the price
                        // in the confirm message.
                        String msg = "Are you sure want to buy this album?\nPrice : " + actionText.getText().toString();
                        showBuyConfirm(msg, currentAudio);

                    } else {

                        // A track already marked as downloading gets only a wait notice, so the
                        // same download is not started twice.
                        if (isDownloading(currentAudio)) {
                            showMessage("Currently, This song is downloading. Please wait...");
                        } else {
                            boolean isNoSongs = false;
                            try {
                                // If the application reports any queued downloads, this purchase
                                // waits; an exception while checking counts as no downloads.
                                if (app.getVideoDownloads() != null && !app.getVideoDownloads().isEmpty()) {
                                    isNoSongs = false;
                                } else {
                                    isNoSongs = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isNoSongs = true;
                            }
                            if (!isNoSongs) {
                                InfoUtil.showMessage(getApplicationContext(), "Please wait , other song is downloading!");
                            } else {
                                String msg = "Are you sure want to buy this song?\nPrice : " + actionText.getText().toString();
                                // A "Download" label means the item is already owned, and
                                // isRestore 1 marks the same case, so both use restore wording
                                // instead of a price.
                                if (actionText.getText().toString().equalsIgnoreCase("Download")) {
                                    msg = "Are you sure want to restore this song?";
                                } else {
                                    if (currentAudio.isRestore == 1) {
                                        msg = "Are you sure want to restore this song?";
                                    }
                                }

                                if (NetworkListener.isConnected(getApplicationContext())) {
                                    showBuyConfirm(msg, currentAudio);
                                } else {
                                    InfoUtil.showNoConnection(getApplicationContext());
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Posts an album sale and shows a cancelable "Processing..." dialog until one of the two
     * transaction listeners dismisses it. The timeout is 20 seconds with zero retries, so a
     * request that times out is not resent.
     */
    public void requestAlbumPurchase(String albumId) {

        String url = prefs.getString(Constants.transactionAlbum,
                "https://music.example/api/transaction_album");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, buildTransactionParams(albumId),
                new AlbumTransactionResponseListener(), new AlbumTransactionErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getApplicationContext());
            }
        };
        jsObjRequest.setTag(Constants.transactionRequest);
        jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(1000 * 20, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(jsObjRequest, Constants.transactionRequest);
        // The dialog is created right after queueing. Volley delivers results on the main thread
        // after this method returns, so the listeners find the field already set.
        progressDialog = new ProgressDialog(DetailActivity.this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Processing...");
        progressDialog.show();
    }

    /**
     * Same request pattern as the related call, sent to the detail URL. A response updates
     * currentAudio and then redraws the action button, and errors are ignored.
     */
    public void requestDetail(final String type, String issueId) {

        String url = prefs.getString(Constants.issueDetail,
                "https://music.example/api/issue_detail");

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, buildDetailParams(type, issueId),
                new DetailResponseListener(), new DetailErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getApplicationContext());
            }
        };
        jsObjRequest.setTag(Constants.audioDetailRequest);
        app.addToRequestQueue(jsObjRequest, Constants.audioDetailRequest);
    }

    /**
     * Handles the album sale result. A missing result is treated as 0 and a missing message as "".
     * On success the server message is shown and both detail and related data are requested again,
     * so ownership labels update; any other result only shows the message.
     */
    class AlbumTransactionResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            APPLog.verbose("Transaction Json Response ", "" + response.toString());
            int resultCode = 0;
            String msg = "";
            try {
                resultCode = response.getInt("result");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                msg = response.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Dismissed before either branch, so the progress dialog always closes once a response
            // arrives.
            progressDialog.dismiss();
            if (resultCode == 1) {
                showAlertDialog(msg);
                reloadAfterPurchase(currentAudio.audioTitle);
                reloadDetail();
            } else {
                InfoUtil.showMessage(getApplicationContext(), msg);
            }
        }
    }

    class AlbumTransactionErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed transaction only closes the progress dialog and shows nothing to the user.
            progressDialog.dismiss();
        }
    }

    class DetailResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // parseDetail must run first, because updateActionButton reads the refreshed fields.
            parseDetail(response);
            updateActionButton();
        }
    }

    class DetailErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * Body for a sale transaction, with fixed type "sale" and category_id "1" and the given item
     * id. Unlike the other builders it uses the prefs field as already loaded instead of reloading
     * it, and it logs the request before returning it.
     */
    public JSONObject buildTransactionParams(String isbn) {

        JSONObject params = new JSONObject();
        try {
            params.put("google_id", prefs.getString("GOOGLE_ID", ""));
            params.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            params.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            params.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            params.put("udid", Util.getUdid(this));
            params.put("type", "sale");
            params.put("item_id", isbn);
            params.put("category_id", "1");
            params.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            params.put("device_size", prefs.getString(Constants.screenSizeKey, ""));
            params.put("platform", 2);
            params.put("linked", prefs.getBoolean("LINKED", false));
            params.put("sub_id", prefs.getString("MCONNECT_ID", "") + "");

            APPLog.verbose("Transaction Json Request ", "" + params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Same fields as buildRelatedParams, sent to the detail URL; it also reloads prefs from the
     * "thansin" file.
     */
    public JSONObject buildDetailParams(String type, String issueId) {

        prefs = getApplicationContext().getSharedPreferences("thansin", Context.MODE_PRIVATE);
        JSONObject params = new JSONObject();
        try {
            params.put("google_id", prefs.getString("GOOGLE_ID", ""));
            params.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            params.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            params.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            params.put("udid", Util.getUdid(getApplicationContext()));
            params.put("type", type);
            params.put("issue_id", issueId);
            params.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            params.put("device_size", prefs.getString(Constants.screenSizeKey, ""));
            params.put("platform", 2);
            params.put("linked", prefs.getBoolean("LINKED", false));
            params.put("sub_id", prefs.getString("MCONNECT_ID", "") + "");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    class RelatedResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // Runs on the main thread, so parseRelatedAlbum can rebuild the row views directly.
            parseRelatedAlbum(response);
        }
    }

    class RelatedErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * Removes all related rows; an exception, such as the container not being bound yet, is
     * printed.
     */
    public void clearRelatedViews() {
        try {
            if (relatedContainer.getChildCount() != 0) {
                relatedContainer.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one row per related song and appends them in list order. Each row keeps its state
     * in view tags, which the click handlers read when clicked. The tags are: durationText holds
     * the list index, priceText the audioUniqIdx, titleText a Boolean that marks the row playable,
     * relatedItem the index, playIcon "MUSIC_ID" plus the index, and progress the sample link.
     */
    public void populateRelated() {

        for (int i = 0; i < relatedAudios.size(); i++) {
            final View relatedItem = layoutInflater.inflate(R.layout.row_audio, null, false);
            final TextView titleText = (TextView) relatedItem.findViewById(R.id.row_audio_title);
            final TextView durationText = (TextView) relatedItem.findViewById(R.id.row_audio_time);
            final TextView priceText = (TextView) relatedItem.findViewById(R.id.row_audio_price);
            final ImageView playIcon = (ImageView) relatedItem.findViewById(R.id.row_audio_play_icon);
            final ProgressBar progress = (ProgressBar) relatedItem.findViewById(R.id.row_audio_progress);
            progress.setVisibility(View.INVISIBLE);
            if (prefs.getBoolean(Constants.isEmbed, true)) {
                titleText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
            }
            titleText.setText(relatedAudios.get(i).audioTitle);
            durationText.setText(relatedAudios.get(i).duration);
            priceText.setText(relatedAudios.get(i).price);
            durationText.setTag(i);
            priceText.setTag(relatedAudios.get(i).audioUniqIdx);
            // An owned song is playable only if audioDao marks it downloaded. While it is
            // downloading it shows Play but stays non-playable, and otherwise it shows Download. A
            // song not owned is playable only when canPlay is 1, and otherwise shows its price.
            if (relatedAudios.get(i).isBuy == 1) {

                if (audioDao.isDownloaded(relatedAudios.get(i).audioUniqIdx)) {
                    priceText.setText("Play");
                    titleText.setTag(true);
                } else {
                    if (isDownloading(relatedAudios.get(i))) {
                        priceText.setText("Play");
                        titleText.setTag(false);
                    } else {
                        priceText.setText("Download");
                        titleText.setTag(false);
                    }
                }

            } else {
                if (relatedAudios.get(i).canPlay == 1) {
                    priceText.setText("Play");
                    titleText.setTag(true);
                } else {
                    priceText.setText(relatedAudios.get(i).price);
                    titleText.setTag(false);
                }
            }
            priceText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The playable flag is kept as a tag and converted back through its string
                    // form, so only a stored true opens the player.
                    if (Boolean.parseBoolean(titleText.getTag().toString())) {
                        try {
                            int searchResult = UtilFunctions.findAudioIndex(DetailActivity.this, priceText.getTag().toString());
                            Intent i = new Intent(getApplicationContext(), AudioPlaybackActivity.class);
                            i.putExtra("AUDIO_FROM_LIBARAY", true);
                            i.putExtra("AUDIO_POSITION", searchResult);
                            i.putExtra("AUDIO_BOOK_ID", priceText.getTag().toString());
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The row's index comes back from durationText's tag and selects the
                        // matching entry in relatedAudios.
                        if (isDownloading(relatedAudios.get(Integer.parseInt(durationText.getTag().toString())))) {
                            showDownloadingDialog("Currently, This song is downloading. Please wait...", relatedAudios.get(Integer.parseInt(durationText.getTag().toString())), true, priceText, titleText);
                        } else {
                            boolean isNoSongs = false;
                            try {
                                if (app.getVideoDownloads() != null && !app.getVideoDownloads().isEmpty()) {
                                    isNoSongs = false;
                                } else {
                                    isNoSongs = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isNoSongs = true;
                            }
                            // Reads the shared map directly, with a null check, before the
                            // application download queue is consulted.
                            if (DetailActivity.downloadingSongs.get(relatedAudios.get(Integer.parseInt(durationText.getTag().toString())).audioTitle) != null && DetailActivity.downloadingSongs.get(relatedAudios.get(Integer.parseInt(durationText.getTag().toString())).audioTitle).booleanValue()) {
                                showMessage("Currently, This song is downloading. Please wait...");
                            } else {
                                if (!isNoSongs) {
                                    InfoUtil.showMessage(getApplicationContext(), "Please wait , other song is downloading!");
                                } else {

                                    String msg = "Are you sure want to buy this song?\nPrice : " + priceText.getText().toString();
                                    // A "Download" label or isRestore 1 means the song is already
                                    // owned, so restore wording replaces the price.
                                    if (priceText.getText().toString().equalsIgnoreCase("Download")) {
                                        msg = "Are you sure want to restore this song?";
                                    } else {
                                        if (relatedAudios.get(Integer.parseInt(durationText.getTag().toString())).isRestore == 1) {
                                            msg = "Are you sure want to restore this song?";
                                        }
                                    }
                                    if (NetworkListener.isConnected(getApplicationContext())) {
                                        showDownloadConfirm(msg, relatedAudios.get(Integer.parseInt(durationText.getTag().toString())), priceText, titleText);
                                    } else {
                                        InfoUtil.showNoConnection(getApplicationContext());
                                    }
                                }
                            }
                        }

                    }
                }
            });
            relatedItem.setTag(i);
            // For example, the fourth row (index 3) is tagged "MUSIC_ID3", and that value is
            // compared with currentMusicId to tell a second tap on the same row from a tap on
            // another row.
            playIcon.setTag("MUSIC_ID" + i);
            progress.setTag("" + relatedAudios.get(i).sampleLink);
            playIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (NetworkListener.isConnected(getApplicationContext())) {
                        // A demo started from the main button is stopped first, so only one stream
                        // plays.
                        if (demoButtonText.getText().toString().equalsIgnoreCase("STOP")) {
                            demoButtonText.setText("PLAY DEMO");
                            demoIcon.setImageResource(R.drawable.ic_play_demo);
                            demoProgress.setVisibility(View.INVISIBLE);
                            if (mediaPlayer != null) {
                                stopDemo();
                            }
                        }
                        // The pause icon and spinner are shown straight away; the same-row branch
                        // below puts the play icon back.
                        playIcon.setImageResource(R.drawable.ic_play_circle_fill_pause);
                        progress.setVisibility(View.VISIBLE);
                        if (mediaPlayer != null) {
                            // A second tap on the playing row only stops it. A tap on another row
                            // stops the current stream and starts this row's sample.
                            if (getCurrentMusicId().equalsIgnoreCase(playIcon.getTag().toString())) {
                                stopDemo();
                                progress.setVisibility(View.INVISIBLE);
                                playIcon.setImageResource(R.drawable.ic_play_circle_fill);
                            } else {
                                stopDemo();
                                playDemo("" + playIcon.getTag().toString(), progress.getTag().toString(), progress, playIcon, true);
                            }
                        } else {
                            playDemo("" + playIcon.getTag().toString(), progress.getTag().toString(), progress, playIcon, true);
                        }
                        // Resets every other row, keeping this row's icon as set above.
                        resetPlayIcons(relatedContainer, Integer.parseInt(relatedItem.getTag().toString()), playIcon.getTag().toString());
                    } else {
                        InfoUtil.showNoConnection(getApplicationContext());
                    }
                }
            });


            relatedContainer.addView(relatedItem);
        }
    }

    /**
     * Simple message dialog whose OK just closes it; it shows the server message after a
     * successful purchase.
     */
    public void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();
    }

    /**
     * Requests the related list again so row labels reflect new purchases or downloads, and clears
     * the application's audio download list. Any exception from that clear is printed.
     */
    public void reloadDetail() {
        requestRelatedAlbum(currentAudio.type, currentAudio.audioUniqIdx);
        try {
            app.getAudioDownloads().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the detail again so isBuy and the action button update. It also drops the title
     * from the shared downloading map, so the song no longer counts as downloading.
     */
    public void reloadAfterPurchase(String title) {
        requestDetail(currentAudio.type, currentAudio.audioUniqIdx);
        try {
            DetailActivity.downloadingSongs.remove(title);
            app.getAudioDownloads().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the player, then sets the field to null, which is the idle state the
     * click handlers check for.
     */
    public void stopDemo() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCurrentMusicId() {
        return currentMusicId;
    }

    /**
     * Listens on the local VERIFICATION_CODE_STATUS_MESSAGE channel. When the message is
     * OPEN_VERIFY_NUMBER_DIALOG and the device is online, it sends the saved
     * PH_NO_VERIFICATION_CODE to VerificationNumberUtil.
     */
    public void registerVerificationReceiver() {
        try {
            verificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String msgValue = intent.getStringExtra("RECIEVER_MESSAGE");
                    if (msgValue.equalsIgnoreCase("OPEN_VERIFY_NUMBER_DIALOG")) {
                        VerificationNumberUtil vu = new VerificationNumberUtil(DetailActivity.this, app);
                        if (NetworkListener.isConnected(context)) {
                            vu.requestVerification(prefs.getString("PH_NO_VERIFICATION_CODE", ""));
                        }
                    }

                }
            };
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                    verificationReceiver, new IntentFilter("VERIFICATION_CODE_STATUS_MESSAGE")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Listens on the local RECIEVER_FILTER_AUDIO_DOWNLOADED channel for the FINISH message from
     * the download service. A failed result is reported to the user, and whatever the outcome,
     * detail and related data are requested again.
     */
    public void registerDownloadReceiver() {
        downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String msgValue = intent.getStringExtra("RECIEVER_MESSAGE");
                if (msgValue.equalsIgnoreCase("RECIEVER_MESSAGE_FINISH")) {
                    try {
                        // BOUGHT_BOOK_VALUE false marks a failed transaction or download; only
                        // then are the top-up, message and error extras read.
                        boolean isRentOK = intent.getBooleanExtra("BOUGHT_BOOK_VALUE", false);
                        if (!isRentOK) {

                            // a failure while opening the top-up menu skips the download message
                            try {
                                // Transaction status 6 opens the balance top-up menu before any
                                // download message is shown.
                                if (intent.getIntExtra("TRANSACTION_STATUS", 0) == 6) {
                                    FillBalanceHelper fbh = new FillBalanceHelper(DetailActivity.this);
                                    fbh.showTopupMenu();
                                }
                                try {
                                    // A missing DOWNLOAD_MESSAGE throws here and is caught, so no
                                    // toast appears; an empty message is skipped.
                                    if (!intent.getStringExtra("DOWNLOAD_MESSAGE").equalsIgnoreCase("")) {
                                        Toast.makeText(getApplicationContext(), "" + intent.getStringExtra("DOWNLOAD_MESSAGE"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // On a download error the title is removed from the shared map, so
                                // the song can be retried at once.
                                if (intent.getBooleanExtra("DOWNLOAD_ERROR", false)) {
                                    DetailActivity.downloadingSongs.remove(intent.getStringExtra("DOWNLOAD_TITLE"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Both success and failure refresh the screen, and reloadAfterPurchase removes
                    // the title from the map again.
                    reloadAfterPurchase(intent.getStringExtra("DOWNLOAD_TITLE"));
                    reloadDetail();


                }

            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                downloadReceiver, new IntentFilter("RECIEVER_FILTER_AUDIO_DOWNLOADED")
        );
    }

    /**
     * Opens the app's main screen when this activity was launched from another app and is
     * finishing.
     */
    public void openMainScreen() {
        Intent i = new Intent(getApplicationContext(), Main.class);
        startActivity(i);
    }

    /**
     * Builds the path suffix added to sample links, in the form
     * "/email:facebookId:loginType:2:udid:versionCode", with 0 used for an empty email or Facebook
     * id. For example, no email, Facebook id "123", login type 1, udid "abc" and version code 7
     * give "/0:123:1:2:abc:7".
     */
    public String buildAuthQuery() {
        StringBuilder query = new StringBuilder();
        String email = prefs.getString("GOOGLE_EMAIL", "");

        String facebookId = prefs.getString("FACEBOOK_ID", "");
        int loginType = prefs.getInt("LOGIN_IN_TYPE", 0);
        String udid = Util.getUdid(this);
        int vcode = Util.getVersionCode(getApplicationContext());
        if (!email.equalsIgnoreCase("")) {
            query.append("/" + email + ":");
        } else {
            query.append("/" + 0 + ":");
        }
        if (!facebookId.equalsIgnoreCase("")) {
            query.append(facebookId + ":");
        } else {
            query.append(0 + ":");
        }
        query.append(loginType + ":");
        query.append(2 + ":");
        query.append(udid + ":");
        query.append(vcode);
        return query.toString();
    }

    /**
     * Sets up prefs, the application object and the AudioEntity first, then the DAO, because
     * initViews reads all of them. Only after that does it request related songs. The intent must
     * carry AUDIO_DETAIL_OBJ, because its type is read right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.audio_detail_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        tempPrefs = getSharedPreferences("TEMP", Context.MODE_PRIVATE);

        prefs = getApplicationContext()
                .getSharedPreferences("thansin", Context.MODE_PRIVATE);

        app = (ThanSinApplication) getApplicationContext();
        app.getRequestQueue();

        // This object is replaced by the intent extra on the next line.
        currentAudio = new AudioEntity();
        Intent in = getIntent();
        currentAudio = (AudioEntity) in.getSerializableExtra("AUDIO_DETAIL_OBJ");
        try {
            fromOtherApp = in.getBooleanExtra("FROM_OTHER_APP", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tracks the view under the track title or the album name; other types are not tracked.
        if (currentAudio.type.equalsIgnoreCase("music")) {
            Util.trackEvent(DetailActivity.this, "Detail Track : " + currentAudio.audioTitle);
        } else if (currentAudio.type.equalsIgnoreCase(ALBUM_TYPE)) {
            Util.trackEvent(DetailActivity.this, "Detail Album : " + currentAudio.albumName);
        }

        audioDao = new AudioDao(new DatabaseHelper(getApplicationContext()));
        initViews();
        requestRelatedAlbum(currentAudio.type, currentAudio.audioUniqIdx);
        PermissionUtil.requestRequiredPermissions(this);
    }

    /**
     * Releases the demo player and unregisters both receivers registered in initViews. If the
     * screen came from another app and is finishing, it sends the user on to the main screen.
     */
    @Override
    public void onDestroy() {
        stopDemo();
        super.onDestroy();
        LocalBroadcastManager.getInstance(DetailActivity.this).unregisterReceiver(
                verificationReceiver);
        LocalBroadcastManager.getInstance(DetailActivity.this).unregisterReceiver(
                downloadReceiver);
        if (fromOtherApp && isFinishing()) {
            openMainScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the VM for a garbage collection each time the activity pauses; the runtime may
        // ignore the request.
        System.gc();
    }

}
