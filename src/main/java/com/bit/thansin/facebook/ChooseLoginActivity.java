/*
 * Runs a sign-in through one of three routes and then hands off to the next screen. For Facebook,
 * facebookCallback runs a Graph "me" request, stores the profile in preferences, and calls
 * sendLoginRequest. For Google, GoogleSignUtil calls onGoogleSignInCompleted, which calls
 * sendLoginRequest. Both routes end in saveLogin, which writes the result keys that routeOn reads
 * back. The preferences file is the shared state between these steps: profile fields are written
 * before the request reads them, and login results are written before routing. Email and survey
 * screens complete the login elsewhere; onResume picks it up by seeing LOGIN_COMPLETED, and the
 * routed flag lets routeOn act only once.
 */
package com.bit.thansin.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bit.thansin.APPLog;
import com.bit.thansin.Main;
import com.bit.thansin.R;
import com.bit.thansin.interfaces.GoogleSignInCompletedListener;
import com.bit.thansin.rest.ApiManager;
import com.bit.thansin.rest.FBLoginRequest;
import com.bit.thansin.rest.FBLoginResponse;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.DeviceInfoUtil;
import com.bit.thansin.util.InfoUtil;
import com.bit.thansin.util.LoginType;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login chooser: Facebook, Google or email. Reads "from_screen": 1 Splash, 2 the language screen,
 * 3 a login gate inside the app. A Facebook or Google sign-in is sent to fb_login / google_login
 * and the answer stored as the login; a Google account without a phone number is asked for it in
 * UserServey. Email goes to CheckEmail (then LoginActivity or UserRegister). Once logged in, a
 * gate (3) is closed; from the start screens (1, 2) an unlinked Facebook or Google login goes to
 * LinkAccount, any other login to Main.
 */
public class ChooseLoginActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleSignInCompletedListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * This is the same file the talent zone presenter reads for FACEBOOK_ID, GOOGLE_EMAIL and
     * LOGIN_IN_TYPE, so keys written here reach that screen.
     */
    private SharedPreferences preferences;
    /**
     * Receives Facebook's activity result through onActivityResult and passes it on to
     * facebookCallback.
     */
    private CallbackManager callbackManager;
    /**
     * Receives the activity result as well, and reports back through onGoogleSignInCompleted and
     * onConnectionFailed.
     */
    private GoogleSignUtil googleSignUtil;
    /**
     * Held in a field so the request callbacks can dismiss the dialog that sendLoginRequest
     * showed.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays 0 when the extra is missing; routeOn treats 0 like the start screens, because only 3
     * counts as a login gate.
     */
    private int fromScreen = 0;
    /**
     * Guards routeOn, since both onResume and saveLogin can reach it; a second run would start the
     * next screen twice.
     */
    private boolean routed = false;

    /**
     * A successful login only yields an access token, so the profile fields are fetched before
     * anything is sent to the server.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // A null object is treated as a failed login, and no server request is made.
                    if (object == null) {
                        InfoUtil.showMessage(getApplicationContext(), "Facebook login failed!");
                        return;
                    }
                    // The fields are stored first because sendLoginRequest reads them back from
                    // preferences, not from this object. optString gives "" for any field the
                    // reply lacks, for example an email the user did not share.
                    preferences.edit().putString("FACEBOOK_ID", object.optString("id"))
                            .putString("DISPLAY_NAME", object.optString("name"))
                            .putString("FACEBOOK_EMAIL", object.optString("email"))
                            .putString("FACEBOOK_BIRTHDAY", object.optString("birthday"))
                            .putBoolean("FACEBOOK_DATA_SAVED", true).commit();
                    sendLoginRequest(LoginType.FACEBOOK);
                }
            });
            Bundle parameters = new Bundle();
            // The Graph request is given this field list, which names email and birthday along
            // with id and name.
            parameters.putString("fields", "id,name,email,birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            // Cancelling is silent, and the chooser stays open for another choice.
            APPLog.info("FB", "Login canceled");
        }

        @Override
        public void onError(FacebookException error) {
            InfoUtil.showMessage(getApplicationContext(), "Facebook login failed!");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_login);
        preferences = getSharedPreferences("thansin", Context.MODE_PRIVATE);
        Util.trackScreen(getApplicationContext(), "Choose Login");
        // Examples: 1 means Splash, 2 the language screen, 3 a login gate; a missing extra gives
        // 0.
        fromScreen = getIntent().getIntExtra("from_screen", 0);

        callbackManager = CallbackManager.Factory.create();
        // Registered at creation so the callback is in place when LoginManager returns through
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        googleSignUtil = new GoogleSignUtil(this, this, this, this);

        findViewById(R.id.facebook_login_layout).setOnClickListener(this);
        findViewById(R.id.google_login_layout).setOnClickListener(this);
        findViewById(R.id.email_login_layout).setOnClickListener(this);
        findViewById(R.id.skip_login_text).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from an email login (CheckEmail → LoginActivity) or from the survey.
        if (preferences.getBoolean("LOGIN_COMPLETED", false)) {
            // Also runs on the first resume if a login was already completed earlier, which sends
            // the user straight on.
            routeOn();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook_login_layout:
                // Both social routes need the network; without it the user only sees the
                // no-connection message and no flow starts.
                if (NetworkListener.isConnected(getApplicationContext())) {
                    // The result comes back through onActivityResult to callbackManager, and then
                    // to facebookCallback.
                    LoginManager.getInstance().logInWithReadPermissions(this,
                            Arrays.asList("public_profile", "email", "user_birthday"));
                } else {
                    InfoUtil.showNoConnection(getApplicationContext());
                }
                break;
            case R.id.google_login_layout:
                if (NetworkListener.isConnected(getApplicationContext())) {
                    googleSignUtil.signIn();
                } else {
                    InfoUtil.showNoConnection(getApplicationContext());
                }
                break;
            case R.id.email_login_layout:
                // The email login finishes in other screens; this chooser stays underneath and
                // continues from onResume once LOGIN_COMPLETED is set.
                startActivity(new Intent(getApplicationContext(), CheckEmail.class));
                break;
            case R.id.skip_login_text:
                // In gate mode (3), skipping only closes the chooser; from the start screens, Main
                // is opened first.
                if (fromScreen != 3) {
                    startActivity(new Intent(getApplicationContext(), Main.class));
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both handlers, so either sign-in route can complete here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        googleSignUtil.handleActivityResult(requestCode, data);
    }

    @Override
    public void onGoogleSignInCompleted(boolean isSignedIn) {
        // A failed or cancelled Google sign-in does nothing, and the chooser stays open.
        if (isSignedIn) {
            sendLoginRequest(LoginType.GOOGLE);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The failure is only logged; the user sees no message.
        APPLog.error("Google Sign In", "" + result.getErrorMessage());
    }

    /**
     * Sends the signed-in Facebook or Google account to fb_login / google_login.
     */
    public void sendLoginRequest(final int loginType) {
        // One request type serves both services: only the fields of the chosen service are filled,
        // and the others keep their defaults.
        FBLoginRequest request = new FBLoginRequest();
        String url;
        if (loginType == LoginType.FACEBOOK) {
            // A link stored in preferences under Constants.fbLoginLink wins; the built-in default
            // is used only when none is stored.
            url = preferences.getString(Constants.fbLoginLink, "https://api.example/thansin/api/fb_login");
            request.facebookId = preferences.getString("FACEBOOK_ID", "");
            request.displayName = preferences.getString("DISPLAY_NAME", "");
            request.facebookEmail = preferences.getString("FACEBOOK_EMAIL", "");
            request.birthday = preferences.getString("FACEBOOK_BIRTHDAY", "");
        } else {
            url = preferences.getString("google_login_link", "https://api.example/thansin/api/google_login");
            // The Google profile keys are not written in this class; they are read here with empty
            // defaults.
            request.googleId = preferences.getString("GOOGLE_ID", "");
            request.googleEmail = preferences.getString("GOOGLE_EMAIL", "");
            request.displayName = preferences.getString("GOOGLE_ACC_DISPLAY_NAME", "");
            request.birthday = preferences.getString("GOOGLE_BIRTHDAY", "");
        }
        request.udid = Util.getUdid(getApplicationContext());
        request.deviceBrand = DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldManufacturer);
        request.deviceModel = DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldModel);
        request.deviceSdk = DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldSdk);
        // The same platform value, 2, is sent with the talent zone requests.
        request.platform = 2;
        request.deviceName = "";
        request.version = Util.getVersionCode(getApplicationContext());
        request.campaignId = "playstore";
        request.app = "ts";

        progressDialog = ProgressDialog.show(this, "", "Connecting");
        Callback<FBLoginResponse> callback = new Callback<FBLoginResponse>() {
            @Override
            public void onResponse(Response<FBLoginResponse> response) {
                progressDialog.dismiss();
                FBLoginResponse body = response.body();
                // result is a boxed Integer, so the null check has to come before the comparison,
                // which would otherwise unbox null. Only 1 counts as success; for example, result
                // 0 with a message shows that message.
                if (body != null && body.result != null && body.result == 1) {
                    saveLogin(loginType, body);
                } else {
                    // Falls back to a fixed text when the reply has no body (for example, an HTTP
                    // error) or no message.
                    InfoUtil.showMessage(getApplicationContext(), body != null && body.message != null ? body.message : "Login failed!");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                progressDialog.dismiss();
                // Nothing has been saved at this point, so the user can simply tap a login button
                // again.
                InfoUtil.showNoConnection(getApplicationContext());
            }
        };
        // Both services share this callback; only the API method differs.
        if (loginType == LoginType.FACEBOOK) {
            ApiManager.getLoginApi(getApplicationContext()).fbLogin(url, request).enqueue(callback);
        } else {
            ApiManager.getLoginApi(getApplicationContext()).googleLogin(url, request).enqueue(callback);
        }
    }

    /**
     * Stores the server's answer as the login, as LoginActivity does for an email login.
     */
    public void saveLogin(int loginType, FBLoginResponse response) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("WUNZINN_ACC_EMAIL", response.email);
        editor.putString("WUNZINN_ACC_PHONE", response.phoneNo);
        editor.putString("WUNZINN_ACC_TOWNSHIP", response.township);
        editor.putString("WUNZINN_ACC_CITY", response.city);
        editor.putString("REFER_CODE", response.referCode);
        // linked and verifyStatus are boxed, so a missing value counts as not linked and as status
        // 0.
        editor.putBoolean("LINKED", response.linked != null && response.linked == 1);
        editor.putInt("PHONE_NO_VERIFIED", response.verifyStatus == null ? 0 : response.verifyStatus);
        // Integer.parseInt throws NumberFormatException for both null and non-numeric text, so a
        // missing or odd operator value stores carrier type 0.
        try {
            editor.putInt("CARRIER_TYPE", Integer.parseInt(response.operator));
        } catch (NumberFormatException e) {
            editor.putInt("CARRIER_TYPE", 0);
        }
        editor.putString("VERIFIED_NUMBER", response.phoneNumber);
        // Written together with the other results in one commit, so onResume never sees
        // LOGIN_COMPLETED without the values routeOn needs.
        editor.putBoolean("LOGIN_COMPLETED", true);
        editor.putInt("LOGIN_IN_TYPE", loginType);
        editor.commit();

        // putString with null removes the key, so a null or an empty phoneNo both read back as ""
        // here. Either one sends a Google user to the survey; Facebook users never go there.
        if (loginType == LoginType.GOOGLE && preferences.getString("WUNZINN_ACC_PHONE", "").equals("")) {
            // routeOn() follows in onResume when the survey closes
            Intent surveyIntent = new Intent(getApplicationContext(), UserServey.class);
            // Passes fromScreen on, so the survey knows which screen started the login.
            surveyIntent.putExtra("from_screen", fromScreen);
            startActivity(surveyIntent);
        } else {
            routeOn();
        }
    }

    /**
     * Leaves the chooser once logged in.
     */
    public void routeOn() {
        if (routed) {
            return;
        }
        routed = true;
        // In gate mode (3), the chooser just finishes and returns to the screen that asked for a
        // login.
        if (fromScreen != 3) {
            Intent intent;
            // For example, a Facebook login whose reply had linked 0 goes to LinkAccount; an email
            // login always goes to Main, whatever LINKED holds.
            if (preferences.getInt("LOGIN_IN_TYPE", 0) != LoginType.EMAIL && !preferences.getBoolean("LINKED", false)) {
                intent = new Intent(getApplicationContext(), LinkAccount.class);
            } else {
                intent = new Intent(getApplicationContext(), Main.class);
                // Main receives the stored phone verify status as an int extra, or 0 if none was
                // saved.
                intent.putExtra("OPEN_VERIFY_DIALOG_FROM_SPLASH", preferences.getInt("PHONE_NO_VERIFIED", 0));
            }
            startActivity(intent);
        }
        // Runs in every case, so the chooser never stays on the back stack once routing has
        // happened.
        finish();
    }
}
