/*
 * Posts an amount to the server on a background thread and hands the raw reply string to an
 * UpdateBalanceListener on the UI thread. execute(url, amount, simSn) builds the JSON body from
 * the amount and from stored account, phone and carrier preferences. onPreExecute calls
 * onBalanceUpdateDone before the request is sent, and onBalanceUpdated later receives whatever
 * postJson returned.
 */
package com.bit.thansin.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bit.thansin.interfaces.UpdateBalanceListener;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBalance extends AsyncTask<String,String,String> {


    private Context context;
    private HTTPPost httpPost;

    private SharedPreferences prefs;

    private UpdateBalanceListener listener;





    public UpdateBalance(Context context,UpdateBalanceListener listeners){

        this.context=context;
        httpPost=new HTTPPost();
        this.listener=listeners;
        prefs=context.getSharedPreferences("thansin",0);

    }


    private void checkResult(String response){

        try{

            // the result value is read but not used
            JSONObject jsonObject=new JSONObject(response);
            jsonObject.getInt("result");

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Needs at least three params or it throws ArrayIndexOutOfBoundsException; url and amount are
     * used as given.
     */
    protected String postBalanceUpdate(String... params) {

        String url=params[0];
        String amount=params[1];
        String simSn=params[2];



        JSONObject postData = new JSONObject();

        try {
            postData.put("google_id",prefs.getString("GOOGLE_ID",""));
            postData.put("google_email",prefs.getString("GOOGLE_EMAIL",""));
            postData.put("email",prefs.getString("WUNZINN_ACC_EMAIL",""));
            postData.put("facebook_id",prefs.getString("FACEBOOK_ID",""));
            postData.put("udid", Util.getUdid(context));
            postData.put("phone_no",prefs.getString("VERIFIED_NUMBER",""));
            postData.put("amount",amount);
            postData.put("login_type",prefs.getInt("LOGIN_IN_TYPE",0));
            postData.put("linked", prefs.getBoolean("LINKED", false));
            // verify_status and operator come from PHONE_NO_VERIFIED and CARRIER_TYPE, both
            // defaulting to 0.
            postData.put("verify_status",prefs.getInt("PHONE_NO_VERIFIED",0));
            postData.put("operator",prefs.getInt("CARRIER_TYPE", 0));
            postData.put("sub_id",""+prefs.getString("MCONNECT_ID",""));
            postData.put("app", "ts");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response=httpPost.postJson(postData,url,context);

        // Only parses the reply; its outcome does not change what is returned.
        checkResult(response);


        return response;
    }

    protected void deliverResult(String response){
        super.onPostExecute(response);

        listener.onBalanceUpdated(response);

    }

    @Override
    protected String doInBackground(String... params) {
        return postBalanceUpdate(params);
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread before doInBackground, so this callback fires before the post
        // starts.
        listener.onBalanceUpdateDone();

    }
}
