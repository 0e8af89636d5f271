/*
 * Holds process-wide state for the app: a static instance set in onCreate, the "thansin" shared
 * preferences, a Volley request queue, a database helper, maps of running downloads, the user
 * token, the current activity and a digest mode that other code reads and writes through getters
 * and setters. onCreate initialises the Facebook SDK and the database helper, then schedules the
 * alarm and sync receivers. They are cancelled and scheduled again only when the wake interval
 * stored from the server differs from the one last applied.
 */
package com.bit.thansin;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.services.AlarmReceiver;
import com.bit.thansin.services.FileDownloadAUDIO;
import com.bit.thansin.services.FileDownloadVideo;
import com.bit.thansin.services.SyncReceiver;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.DigestPage;
import com.facebook.FacebookSdk;

import java.util.Map;

public class ThanSinApplication extends Application {
    private int defaultInterval =1;
    private static ThanSinApplication instance;
    private SharedPreferences preferences;
    private AlarmReceiver alarmReceiver;
    private SyncReceiver syncReceiver;
    /**
     * Read from Constants.pushMessageInterval with a default of 1. currentWakeInterval defaults to
     * 0, so on a first launch with neither key stored they differ (1 vs 0) and onCreate takes the
     * reschedule branch.
     */
    private int serverWakeInterval;
    private int currentWakeInterval;
    private String userToken="";
    private String fragmentTag="FragmentBuy2";
    private RequestQueue requestQueue;


    /**
     * Maps of downloads keyed by string; they stay null until another class calls the setters.
     */
    private Map<String,FileDownloadAUDIO> audioDownloads;
    private Map<String,FileDownloadVideo> videoDownloads;

    private DatabaseHelper databaseHelper;



    private Activity activity;


    public Activity getActivity() {
        return activity;
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDigestMode(int digestMode) {
        this.digestMode = digestMode;
    }

    /**
     * Starts at DigestPage.digestPageStart; resetDigestMode puts it back to that value.
     */
    private int digestMode=DigestPage.digestPageStart;

    private int retryCount =0;

    private int minInterval = 1;

    // nonce of the current DTAC 3G check, compared with the digest of its reply
    private String nonce = "";

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }




    public void setAudioDownloads(Map<String,FileDownloadAUDIO> audioMap){
        this.audioDownloads=audioMap;
    }

    private boolean isReady=false;

    /**
     * Created on the first call from the application context, so the queue outlives any single
     * activity, then reused by every later call.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to "WunzinVolley", so every request carries a tag that
        // RequestQueue.cancelAll can match.
        req.setTag(TextUtils.isEmpty(tag) ? "WunzinVolley" : tag);
        getRequestQueue().add(req);
    }


    public void setVideoDownloads(Map<String,FileDownloadVideo> videoMap){
        this.videoDownloads=videoMap;
    }

    public Map<String,FileDownloadVideo> getVideoDownloads() {
        return videoDownloads;
    }


    public DatabaseHelper getDatabaseHelper(){
        return databaseHelper;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void resetDigestMode() {
        setDigestMode(DigestPage.digestPageStart);
    }

    public String getUserToken() {
        return userToken;
    }

    public Map<String,FileDownloadAUDIO> getAudioDownloads() {
        return audioDownloads;
    }

    @Override
    public  void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        instance = this;
        // If construction throws, the error is only printed and databaseHelper stays null, so
        // getDatabaseHelper can return null.
        try {
            this.databaseHelper = new DatabaseHelper(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        preferences = getApplicationContext().getSharedPreferences("thansin", MODE_PRIVATE);
        serverWakeInterval=preferences.getInt(Constants.pushMessageInterval, 1);
        currentWakeInterval=preferences.getInt(Constants.currentPushMessageInterval, 0);
        alarmReceiver=new AlarmReceiver();
        syncReceiver=new SyncReceiver();
        // Each cancel and schedule call below sits in its own try, so one failing call does not
        // stop the others from running.
        if (serverWakeInterval!=currentWakeInterval){
            APPLog.verbose("Wake Interval", "not same");
            APPLog.verbose("Wake Interval","current _ "+currentWakeInterval);
            APPLog.verbose("Wake Interval", "server interval _ " + serverWakeInterval);
            try {
                alarmReceiver.cancelSchedule(ThanSinApplication.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                alarmReceiver.schedule(ThanSinApplication.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                syncReceiver.cancelSync(ThanSinApplication.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                syncReceiver.scheduleSync(ThanSinApplication.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Records the server value as applied, so later launches take the else branch until
            // the server interval changes again.
            preferences.edit().putInt(Constants.currentPushMessageInterval, serverWakeInterval).commit();
        }else{
            APPLog.verbose("Wake Interval", "same");
            APPLog.verbose("Wake Interval","current _ "+currentWakeInterval);
            APPLog.verbose("Wake Interval", "server interval _ " + serverWakeInterval);
            // Intervals match, so the receivers are scheduled again without being cancelled first.
            try {
                alarmReceiver.schedule(ThanSinApplication.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                syncReceiver.scheduleSync(ThanSinApplication.this);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }



    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }



}
