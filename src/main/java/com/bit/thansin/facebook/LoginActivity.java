/*
 * Runs an email-and-password login screen: it validates the form, posts a JSON login request on a
 * background thread and, when the reply's result is 1, saves the returned account details to the
 * "thansin" shared preferences and closes. onCreate copies intent extras into fields before
 * initViews reads them to prefill the form, and arriving from registration triggers attemptLogin
 * at once. attemptLogin fills requestParams and shows progressDialog, and the Login task then
 * reads the one and dismisses the other. The forgot-password dialog starts ResetPassword, which
 * reads resetEmailField and shows and dismisses the same progressDialog field.
 */
package com.bit.thansin.facebook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.bit.thansin.APPLog;
import com.bit.thansin.R;
import com.bit.thansin.UserRegister;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.DeviceInfoUtil;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.LoginType;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the login, register and forgot-password views, and onClick tells
 * them apart by view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private FormEditText emailField, passwordField, resetEmailField;
    private TextView emailStatusText;

    private TextView forgotPasswordView;

    private RelativeLayout loginButton;
    private RelativeLayout registerButton;

    /**
     * Rebuilt on every attemptLogin call and read later by Login on its background thread, so a
     * second login attempt replaces what a running task sends.
     */
    private JSONObject requestParams;
    /**
     * Holds whichever dialog was shown last; Login and ResetPassword each dismiss whatever the
     * field holds when they finish.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;

    /**
     * Mirrors the watcher's last verdict; attemptLogin runs isValidEmail again itself rather than
     * reading this.
     */
    private boolean emailValid = false;
    /**
     * From the FROM_REGISTER_UI extra: prefills both fields, makes onCreate log in automatically
     * and lets handleLoginResponse save without the confirmation dialog.
     */
    private boolean fromRegister = false;

    private String tempUserName = "";
    private String tempPassword = "";

    /**
     * From the FROM_CHEKC_EMAIL extra (key spelled as it stands): prefills the email and blocks
     * typing in it.
     */
    private boolean fromCheckEmail = false;

    final static public boolean isValidEmail(String target) {
        String emailPattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE);

        return pattern.matcher(target).matches();
    }

    /**
     * Must run after setContentView and after onCreate has set the from* flags and temp values it
     * reads.
     */
    public void initViews() {
        emailField = (FormEditText) findViewById(R.id.emailField);
        // Attached before the prefill below, so setText already updates emailStatusText for a
        // prefilled address.
        emailField.addTextChangedListener(emailWatcher);

        passwordField = (FormEditText) findViewById(R.id.passwordField);

        loginButton = (RelativeLayout) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
        registerButton = (RelativeLayout) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(this);

        forgotPasswordView = (TextView) findViewById(R.id.forgotPasswordText);
        forgotPasswordView.setOnClickListener(this);

        emailStatusText = (TextView) findViewById(R.id.emailStatusText);

        if(fromRegister) {
            emailField.setText(tempUserName);
            passwordField.setText(tempPassword);
        }

        if(fromCheckEmail){
            emailField.setText(tempUserName);
            // With TYPE_NULL the prefilled address cannot be edited from the keyboard.
            emailField.setInputType(InputType.TYPE_NULL);
        }
    }

    /**
     * Checks both FormEditText validators, then the regex, and only then builds the request and
     * starts Login; requestParams is replaced before validation, even when validation fails.
     */
    public void attemptLogin() {
        requestParams = new JSONObject();

        // The && short-circuits, so when the password check fails the email check is not run; the
        // toast below says "Password not match" whichever field failed.
        if(passwordField.testValidity() && emailField.testValidity()) {

            if(isValidEmail(emailField.getText().toString())) {
                try {
                    requestParams.put("udid", Util.getUdid(getApplicationContext()));
                    requestParams.put("password", passwordField.getText().toString());
                    requestParams.put("email", emailField.getText().toString());
                    // The "" + concatenation turns each build value into a string, and a null
                    // result becomes "null".
                    requestParams.put("device_brand", "" + DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldManufacturer));
                    requestParams.put("device_model", "" + DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldModel));
                    requestParams.put("device_sdk", "" + DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldSdk));
                    requestParams.put("platform", 2);
                    requestParams.put("device_name", "");
                    requestParams.put("version", Util.getVersionCode(getApplicationContext()));
                    requestParams.put("campaign_id", "playstore");
                    requestParams.put("app", "ts");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Shown here rather than in Login.onPreExecute; handleLoginResponse dismisses it.
                progressDialog = ProgressDialog.show(this, "", "Connecting");

                // The single empty string becomes args in sendLoginRequest, which ignores it.
                new Login().execute(new String[]{""});

            } else {
                Toast.makeText(getApplicationContext(), "Email not valid", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Password not match", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates a fresh layout on each call and points resetEmailField at its field; ResetPassword
     * reads that field on its background thread.
     */
    public void showResetPasswordDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.layout_forgot_password, null);

        resetEmailField = (FormEditText) view.findViewById(R.id.resetEmailField);

        dialog.setPositiveButton("Send Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the field fails validation no request is sent, and the dialog still closes
                // as the positive button is pressed.
                if(resetEmailField.testValidity()) {
                    new ResetPassword().execute(new String[]{""});
                }
            }
        });

        dialog.setView(view);

        dialog.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginButton:
                // Only login checks connectivity first; the reset request and registration go
                // ahead without it.
                if(NetworkListener.isConnected(getApplicationContext())) {
                    attemptLogin();
                } else {
                    Toast.makeText(getApplicationContext(), "Please, check internet connection!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.forgotPasswordText:
                showResetPasswordDialog();
                break;

            case R.id.registerButton:
                startActivity(new Intent(getApplicationContext(), UserRegister.class));
                break;
        }
    }

    /**
     * Created by a field initializer while the activity is constructed, so it exists before
     * initViews attaches it.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including setText in initViews, so an empty field shows
            // "Invalid email address".
            if(isValidEmail(s.toString())) {
                emailStatusText.setTextColor(Color.parseColor("#5d7820"));
                emailStatusText.setText("Valid email address");
                emailValid = true;
            } else {
                emailStatusText.setTextColor(Color.RED);
                emailStatusText.setText("Invalid email address");
                emailValid = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_login);

        // The same preferences file supplies the login and reset URLs and receives the saved
        // account details.
        preferences = getSharedPreferences("thansin", Context.MODE_PRIVATE);

        Util.trackScreen(getApplicationContext(), "ThanSin Login");

        try {
            // getBooleanExtra returns false when the extra is absent, leaving the flag at its
            // default.
            fromRegister = getIntent().getBooleanExtra("FROM_REGISTER_UI", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fromCheckEmail = getIntent().getBooleanExtra("FROM_CHEKC_EMAIL", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(fromCheckEmail) {
                tempUserName = getIntent().getStringExtra("TEMP_USER_NAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(fromRegister) {
                // If both flags are set, this block runs last, but it reads the same
                // TEMP_USER_NAME extra, so the prefilled email is the same.
                tempUserName = getIntent().getStringExtra("TEMP_USER_NAME");
                tempPassword = getIntent().getStringExtra("TEMP_PASSWORD");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();

        // Coming straight from registration: log in with the passed credentials
        if(fromRegister) {
            // Runs only after initViews has filled the fields, so the passed credentials go
            // through the same validation as a manual login.
            attemptLogin();
        }
    }

    /**
     * Declared with a raw AsyncTask type, so doInBackground and onPostExecute cast their values to
     * String[] and String.
     */
    class Login extends AsyncTask {

        protected String sendLoginRequest(String... args) {
            // Takes the URL stored under Constants.newLoginLink, falling back to the built-in
            // address when none is stored.
            String loginUrl = preferences.getString(Constants.newLoginLink, "https://api.example/thansin/api/new_login");

            HTTPPost httpRequest = new HTTPPost();
            // Runs on the background thread; the reply is returned unchanged and reaches
            // handleLoginResponse through onPostExecute.
            String apiResponse = httpRequest.postJson(requestParams, loginUrl, getApplicationContext());

            APPLog.verbose("Campaign Feature URL WZL: ", "" + loginUrl);

            // Log the request without the password
            JSONObject loggedParams = new JSONObject();
            try {
                // The toString round trip yields a separate object, so removing the password here
                // leaves requestParams as it was sent; on failure the log shows an empty object.
                loggedParams = new JSONObject(requestParams.toString());
                loggedParams.remove("password");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            APPLog.verbose("Campaign Feature JSON WZL: ", "" + loggedParams.toString());

            return apiResponse;
        }

        /**
         * Runs on the UI thread by way of onPostExecute.
         */
        protected void handleLoginResponse(String response) {
            super.onPostExecute(response);

            APPLog.verbose("Login Result", "" + response);

            try {
                final JSONObject json = new JSONObject(response);

                // Any result other than 1 shows the server's message; a missing result or message
                // key throws, so the exception is only logged and no toast appears.
                if(json.getInt("result") == 1) {

                    // Both branches save the same keys; a manual login waits for OK on a dialog
                    // that cannot be cancelled, while the registration path saves at once.
                    if(!fromRegister) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

                        final LayoutInflater inflater = (LayoutInflater) LoginActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View dialogView = inflater.inflate(R.layout.layout_email_sent, null);

                        builder.setView(dialogView);
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            private SharedPreferences.Editor editor;

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    editor = preferences.edit();
                                    // A missing key throws here and skips both commit and finish,
                                    // so LOGIN_COMPLETED is saved only when every required key is
                                    // present.
                                    editor.putString("WUNZINN_ACC_EMAIL", json.getString("email"));
                                    editor.putString("WUNZINN_ACC_PHONE", json.getString("phone_no"));
                                    editor.putString("WUNZINN_ACC_TOWNSHIP", json.getString("township"));
                                    editor.putString("WUNZINN_ACC_CITY", json.getString("city"));

                                    editor.putBoolean("LOGIN_COMPLETED", true);
                                    editor.putInt("LOGIN_IN_TYPE", LoginType.EMAIL);
                                    editor.putInt("PHONE_NO_VERIFIED", json.getInt("verify_status"));
                                    editor.putInt("CARRIER_TYPE", json.getInt("operator"));
                                    editor.putString("VERIFIED_NUMBER", json.getString("phone_number"));

                                    try {
                                        // Uses its own editor and commits at once, inside its own
                                        // try, so a missing refer_code does not stop the main
                                        // save.
                                        preferences.edit().putString("REFER_CODE", json.getString("refer_code")).commit();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // commit writes every value from this editor together,
                                    // synchronously.
                                    editor.commit();

                                    // Closes the login screen only after the account details have
                                    // been committed.
                                    finish();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        builder.create().show();

                    } else {

                        // Arriving from registration, the details are saved with no confirmation
                        // dialog.
                        try {
                            final SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("WUNZINN_ACC_EMAIL", json.getString("email"));
                            editor.putString("WUNZINN_ACC_PHONE", json.getString("phone_no"));
                            editor.putString("WUNZINN_ACC_TOWNSHIP", json.getString("township"));
                            editor.putString("WUNZINN_ACC_CITY", json.getString("city"));

                            editor.putBoolean("LOGIN_COMPLETED", true);
                            editor.putInt("LOGIN_IN_TYPE", LoginType.EMAIL);
                            editor.putInt("PHONE_NO_VERIFIED", json.getInt("verify_status"));
                            editor.putInt("CARRIER_TYPE", json.getInt("operator"));
                            editor.putString("VERIFIED_NUMBER", json.getString("phone_number"));

                            try {
                                preferences.edit().putString("REFER_CODE", json.getString("refer_code")).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            editor.commit();

                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached after a server error and after a JSON failure as well, since those
            // exceptions are caught above.
            progressDialog.dismiss();
        }

        /**
         * Only calls super; the login progress dialog is shown in attemptLogin instead.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendLoginRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleLoginResponse((String) o);
        }
    }

    class ResetPassword extends AsyncTask {

        /**
         * Stays null if building the request JSON throws, and handleResetResponse then shows
         * nothing.
         */
        private String response;
        private String message;

        protected String sendResetRequest(String... args) {
            HTTPPost httpRequest = new HTTPPost();
            JSONObject json = new JSONObject();

            try {
                json.put("email", resetEmailField.getText().toString());
                json.put("udid", Util.getUdid(getApplicationContext()));

                // The endpoint comes from the preference stored under
                // Constants.forgetPasswordLink.
                response = httpRequest.postJson(json, preferences.getString(Constants.forgetPasswordLink, ""), getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return response;
        }

        protected void handleResetResponse(String result) {
            super.onPostExecute(result);

            try {
                // Wrapped in try so a failed dismiss does not stop the reply from being shown.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null or empty reply is ignored with no message to the user.
            if (result != null && !result.equalsIgnoreCase("")) {

                try {
                    JSONObject json = new JSONObject(result);
                    message = json.getString("message");

                    final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

                    final LayoutInflater inflater = (LayoutInflater) LoginActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.layout_message_dialog, null);
                    final TextView dialogText = (TextView) dialogView.findViewById(R.id.messageText);

                    // The typeface from Util.getZawgyiTypeface is applied unless Constants.isEmbed
                    // has been stored as false.
                    if (preferences.getBoolean(Constants.isEmbed, true)) {
                        dialogText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
                    }

                    dialogText.setText(message);

                    builder.setView(dialogView);
                    // The Ok and Cancel buttons both just close the dialog.
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.setNegativeButton("Cancel", null);

                    builder.create().show();

                } catch (final JSONException e) {
                    // Shown when the reply is not valid JSON or has no message key.
                    Toast.makeText(getApplicationContext(), "Cannot Request", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendResetRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResetResponse((String) o);
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up while the request is
         * sent.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                progressDialog = ProgressDialog.show(LoginActivity.this, "", "Loading");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
