/*
 * Activity where the user types an email address and asks a server whether it is already
 * registered. A TextWatcher checks each edit with isValidEmail, updates the status text and sets
 * emailValid. onClick sends the request only when the network is up, the field is non-empty and
 * emailValid is true. sendCheckRequest posts a JSON body built from stored login preferences plus
 * the typed address through the app's Volley queue and shows a progress dialog that either
 * listener dismisses. The response listener stores result in checkResult, opens the login screen
 * for 1 or the registration screen for 0, passes on the server's email and finishes this activity.
 */
package com.bit.thansin.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.UserRegister;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.InfoUtil;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckEmail extends AppCompatActivity implements View.OnClickListener {

    private FormEditText emailInput;
    private RelativeLayout submitLayout;
    private TextView statusText;
    //Preferences
    private SharedPreferences prefs;
    private ThanSinApplication app;
    private ProgressDialog progressDialog;
    /**
     * Set only by the watcher, so it reflects the latest text; onClick reads it instead of
     * validating again.
     */
    private boolean emailValid=false;
    /**
     * This is a field, so if a response has no result key, the value from the previous response (0
     * at first) still decides which screen opens.
     */
    private int checkResult=0;
    private TextWatcher emailWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        // Runs after every edit, so the status flips between valid and invalid as the user types;
        // an empty field fails the pattern and shows Invalid.
        if(isValidEmail(s.toString()))
        {
            statusText.setTextColor(Color.parseColor("#5d7820"));
            statusText.setText("Valid email address");
            emailValid=true;
        }
        else
        {
            statusText.setTextColor(Color.RED);
            statusText.setText("Invalid email address");
            emailValid=false;

        }
        }
    };

    public static boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN,
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    /**
     *Bind views with View elements
     */
    public void bindViews() {
        emailInput = (FormEditText) findViewById(R.id.check_email_field);
        // The watcher is attached right after the field is found, so validation is in place before
        // the user can type.
        emailInput.addTextChangedListener(emailWatcher);
        submitLayout = (RelativeLayout) findViewById(R.id.check_email_confirm);
        submitLayout.setOnClickListener(this);
        statusText=(TextView) findViewById(R.id.email_status);
    }

    /**
     * Send check email request to server
     * @param email The email to check; the request link comes from shared preferences, with a default if the server provided none
     */
    public void sendCheckRequest(String email) {
        // The server can store a different check link in preferences; the literal is used only
        // when none is stored.
        String checkURL=prefs.getString(Constants.checkEmailLink, "https://service.example/thansin/api/check_mail_available");
        JsonObjectRequest request = new JsonObjectRequest(checkURL,
                buildRequestJson(email),new CheckEmailResponseListener(),new CheckEmailErrorListener()){
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Auth headers are built for each request from the application context rather than
                // being sent in the body.
                return Util.buildAuthHeaders(getApplicationContext());
            }
        };

        //Add request to queue
        request.setTag(Constants.audioDetailRequest);
        app.addToRequestQueue(request, Constants.audioDetailRequest);
        // The dialog is created after the request is queued and is cancelable, so the user can
        // close it while the request is still pending.
        progressDialog=new ProgressDialog(CheckEmail.this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    /**
     * Build request json
     * @param email The user inputed email
     * @return The request json
     */
    public JSONObject buildRequestJson(String email) {
        // Input fields
        JSONObject request = new JSONObject();

        try {

            // The body carries the account identifiers stored in preferences, each falling back to
            // an empty string, 0 or false when absent.
            request.put("google_id", prefs.getString("GOOGLE_ID", ""));
            request.put("google_email",
                    prefs.getString("GOOGLE_EMAIL", ""));
            request.put("email",
                    prefs.getString("WUNZINN_ACC_EMAIL", ""));
            request.put("facebook_id",
                    prefs.getString("FACEBOOK_ID", ""));
            request.put("udid", Util.getUdid(getApplicationContext()));
            request.put("login_type",
                    prefs.getInt("LOGIN_IN_TYPE", 0));
            request.put("device_size",
                    prefs.getString(Constants.screenSizeKey, ""));
            request.put("platform", 2);
            request.put("linked",
                    prefs.getBoolean("LINKED", false));
            request.put("sub_id",  ""
                    + prefs.getString("MCONNECT_ID", ""));
            // This second put on the email key replaces the stored account email read above, so
            // the server receives the typed address.
            request.put("email",  email);
            APPLog.verbose("Check email request json", request.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_email_confirm:
                if(NetworkListener.isNetworkAvailable(getApplicationContext())){
                    // A non-empty but invalid address does nothing on click; the status text
                    // already marks it as invalid.
                    if(!emailInput.getText().toString().equalsIgnoreCase(""))
                    {
                        if(emailValid) {
                            sendCheckRequest(emailInput.getText().toString());
                        }
                    }
                    else
                    {
                        InfoUtil.showMessage(getApplicationContext(), "Please , enter your email address!");

                    }
                }
                else
                {
                    InfoUtil.showNoConnection(getApplicationContext());
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_email_view);
        // prefs and app are set before the views get their listeners, so any click finds them
        // ready for sendCheckRequest.
        prefs=getSharedPreferences("thansin", Context.MODE_PRIVATE);
        app=(ThanSinApplication) getApplicationContext();
        app.getRequestQueue();
        //Send track screen
        Util.trackScreen(getApplicationContext(), "Check Email");
        bindViews();

    }

    /**
     * Error listener for the check email request
     *
     */
    class CheckEmailErrorListener implements com.android.volley.Response.ErrorListener
    {


        @Override
        public void onErrorResponse(VolleyError error) {

            // On a network or server error the dialog is dismissed and nothing else happens,
            // leaving the user on this screen to try again.
            progressDialog.dismiss();
        }
    }
    /**
     * Response listener for the check email request
     */
    class CheckEmailResponseListener implements Response.Listener<JSONObject>
    {

        @Override
        public void onResponse(JSONObject response) {
            
            APPLog.info("Check email Json Response", "" + response.toString());
            // Check the result and msg
            progressDialog.dismiss();
            // Each field is read in its own try block, so a missing message or email keeps the
            // empty default without losing the other fields.
            String message="";
            try {
                checkResult=response.getInt("result");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                message = response.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String tempEmail="";

            try {
                tempEmail = response.getString("email");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any other result value, such as 2, leaves this activity open with no further action.
            if(checkResult==1)
            {

               //go to the email login page
                Intent loginPageIntent=new Intent(getApplicationContext(),LoginActivity.class);
                // Both target screens get the same two extras: a flag marking that they were
                // opened from this screen, and the email returned by the server, which stays empty
                // if the response had none.
                loginPageIntent.putExtra("FROM_CHEKC_EMAIL",true);
                loginPageIntent.putExtra("TEMP_USER_NAME",tempEmail);
                startActivity(loginPageIntent);
                // finish removes this screen from the back stack, so Back from login or register
                // does not return here.
                CheckEmail.this.finish();
            }
            else if(checkResult==0)
            {
                //Go to email register page
                Intent emailRegisterPageIntent=new Intent(getApplicationContext(),UserRegister.class);
                emailRegisterPageIntent.putExtra("FROM_CHEKC_EMAIL",true);
                emailRegisterPageIntent.putExtra("TEMP_USER_NAME",tempEmail);
                startActivity(emailRegisterPageIntent);
                CheckEmail.this.finish();

            }


           
            
        }
    }
}
