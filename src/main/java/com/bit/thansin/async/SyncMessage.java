/*
 * Polls the server for a message and turns a new one into a notification. requestMessages posts
 * the stored account identifiers through the application's Volley queue when connected;
 * MyResponseListener hands the JSON reply to handleMessage, which compares the reply's idx with
 * the last id saved under PUSH_MESSAGE_LAST_ID. A different id shows a notification, with or
 * without a link depending on action_type, and stores the new id so instances created later skip
 * the same message. The parsed fields live on the object, so values from one reply can carry over
 * into the next on the same instance.
 */
package com.bit.thansin.async;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.helper.NotificationHelper;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncMessage {


    private Context context;

    private SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;

    private int messageId;
    private String message;
    private String actionType;
    private String repeat;
    private String url;

    private ThanSinApplication app;

    private boolean active = false;

    /**
     * Read once in the constructor and not updated when a new id is saved, so within one instance
     * the comparison is always against the id stored at creation.
     */
    private int lastMessageId;




    public SyncMessage(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        lastMessageId=prefs.getInt("PUSH_MESSAGE_LAST_ID",0);

        app = (ThanSinApplication) context.getApplicationContext();
        app.getRequestQueue();


    }

    /**
     * Fields are read in order inside one try, so a missing key leaves that field and every later
     * one holding its previous value; a reply without idx, message or action_type is not shown.
     */
    private void handleMessage(JSONObject response) throws JSONException {

        try{
           messageId=response.getInt("idx");
          message=response.getString("message");
          actionType=response.getString("action_type");
           url=response.getString("url");
          repeat=response.getString("repeat");
        }catch (Exception e){
            e.printStackTrace();
            if(actionType==null) return;
        }

        // Any difference counts as new, not only a larger id; e.g. last id 7 and reply idx 5 still
        // notifies and stores 5.
        if(messageId!=lastMessageId){
        /*
            Show notification
         */
          if(actionType.equalsIgnoreCase("0")){
              if(message!=null&&!message.equalsIgnoreCase("")){
                  NotificationHelper.showUrlNotification(context,"","Than Sin",message);
              }
          }else {
              if(message!=null&&!message.equalsIgnoreCase("")){
                  NotificationHelper.showUrlNotification(context,url,"Than Sin",message);
              }
          }
            // Stored even when the message was empty and no notification was shown.
            prefs.edit().putInt("PUSH_MESSAGE_LAST_ID",messageId).commit();
            APPLog.verbose("Message update","not same");
            APPLog.verbose("Message version",""+messageId);
            APPLog.verbose("Message last version",""+lastMessageId);
        }else{
            APPLog.verbose("Message update", "same");
            APPLog.verbose("Message version", ""+messageId);
            APPLog.verbose("Message last version", ""+lastMessageId);
        }


    }

    public void requestMessages() {

        /**
         * Checking Connectivity
         */
        boolean connected = NetworkListener.isConnected(context);

        if (connected) {


            // The endpoint can be set in preferences under Constants.messageLink; otherwise the
            // built-in default is used.
            String url = prefs.getString(Constants.messageLink, "https://audio.example/thansin/api/message");
            JsonObjectRequest jor = new JsonObjectRequest(url, buildRequestJson(), new MyResponseListener(),
                    new MyErrorListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Util.buildAuthHeaders(context);

                }
            };
            // 20 second timeout with no retries.
            jor.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jor.setTag(Constants.pushMessageRequest);
            app.addToRequestQueue(jor, Constants.pushMessageRequest);
        }
    }

    /**
     * Holds only the account identifiers and device udid; missing preferences go out as an empty
     * string, 0 or false.
     */
    JSONObject buildRequestJson() {

        JSONObject postData = new JSONObject();

        try {
            postData.put("google_id", prefs.getString("GOOGLE_ID", ""));
            postData.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            postData.put("udid", Util.getUdid(context));
            postData.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));

            postData.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));

            postData.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));

            postData.put("linked", prefs.getBoolean("LINKED", false));

            postData.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postData;
    }

    class MyResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {


            try {
                handleMessage(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Network and server errors are dropped here, leaving the stored last id unchanged.
     */
    class MyErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

}
