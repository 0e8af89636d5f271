/*
 * Redeems a promotion code off the UI thread: execute(url, code) posts the stored account
 * identifiers plus the code as JSON, and the reply is parsed back on the UI thread. The listener
 * hears onCodeFillStarted before the request, and hears onCodeFillResult with the message and
 * result only when a reply string came back. The reply's expire value is also written to shared
 * preferences, so the stored subscription date follows the last redemption handled here.
 */
package com.bit.thansin.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bit.thansin.interfaces.CodeFillListener;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.Time;
import com.bit.thansin.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionCodeFillAsync extends AsyncTask<String,String,String >  {



    private SharedPreferences prefs;
    private Context context;
    private CodeFillListener listener;




    public PromotionCodeFillAsync(Context context,CodeFillListener listeners){
        this.listener=listeners;
        prefs=context.getSharedPreferences("thansin",0);
        this.context=context;
    }

    /**
     * Expects params[0] as the endpoint and params[1] as the code; fewer entries throw
     * ArrayIndexOutOfBoundsException. Missing preference keys are sent as an empty string, 0 or
     * false. Returns null if building the JSON fails, otherwise whatever postJson returns.
     */
    protected String requestPromoCode(String... params) {



        String url=params[0];
        String promoCode=params[1];

        HTTPPost httpPost=new HTTPPost();
        JSONObject postdata=new JSONObject();
        String response=null;
        try{

            postdata.put("google_id",prefs.getString("GOOGLE_ID",""));
            postdata.put("google_email",prefs.getString("GOOGLE_EMAIL",""));
            postdata.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            postdata.put("facebook_id",prefs.getString("FACEBOOK_ID",""));
            postdata.put("udid", Util.getUdid(context));
            postdata.put("promo_code",promoCode);
            postdata.put("login_type",prefs.getInt("LOGIN_IN_TYPE",0));
            postdata.put("linked", prefs.getBoolean("LINKED", false));
            postdata.put("sub_id",""+prefs.getString("MCONNECT_ID",""));
            response=httpPost.postJson(postdata,url,context);
        }catch(JSONException e){
            e.printStackTrace();
        }


        return response;
    }

    protected void handleResponse(String response){
        super.onPostExecute(response);

        String message="";

        String expire="";

        int result=0;


        if(response!=null){

            // Starts as an empty object so the lookups below still run if parsing fails; they then
            // throw, leaving message empty, expire empty and result 0.
            JSONObject jsonObject=new JSONObject();

            try {
                jsonObject = new JSONObject(response);
                // result falls back to 0 when the reply is not JSON or has no integer result.
                result=jsonObject.getInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                message=jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try{
                expire=jsonObject.getString("expire");
            }catch (JSONException e){
                e.printStackTrace();
            }

             /*
                add expire date to message text
             */
            if(!expire.equalsIgnoreCase("")){
                message=message + " and expire on "+ Time.formatDate(expire);
            }
            /*
                save expire date to sharedPreference
             */
            prefs.edit().putString(Constants.subscriptionDate, expire).commit();

            // Reached even when expire is empty, in which case the stored subscription date has
            // just been overwritten with an empty string.
            listener.onCodeFillResult(message,result);
        }


    }

    @Override
    protected String doInBackground(String... params) {
        return requestPromoCode(params);
    }

    @Override
    protected void onPostExecute(String s) {
        handleResponse(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onCodeFillStarted();
    }
}
