package com.bit.thansin.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.bit.thansin.APPLog;
import com.bit.thansin.interfaces.GoogleSignInCompletedListener;
import com.bit.thansin.objects.GoogleAccInfoObj;
import com.bit.thansin.util.InfoUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

/**
 * A class for google sign in utilities
 * 
 * 
 */
public class GoogleSignUtil {

    /***********************************************************************
     ********************************** Private ********************************
     ***********************************************************************/
    private GoogleApiClient apiClient;
    private Activity activity;
    private GoogleSignInOptions signInOptions;
    private Person signedInPerson;
    private GoogleSignInCompletedListener listener;
    private SharedPreferences preferences;
    private boolean available = false;

    /**
     * A constructor to build GoogleApiClient and set the sign in options
     * 
     * @param activity
     * @param fragmentActivity
     * @param connectionFailedListener
     * @param listener
     */
    public GoogleSignUtil(Activity activity, FragmentActivity fragmentActivity,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener, GoogleSignInCompletedListener listener) {
        // Preferences are opened before the availability check, so they exist even without Play
        // services. The same "thansin" file is read by LinkAccount for GOOGLE_ID and GOOGLE_EMAIL.
        this.activity = activity;
        this.listener = listener;
        preferences = getActivity().getSharedPreferences("thansin", Context.MODE_PRIVATE);
        available = isGooglePlayAvailable(getActivity());
        // When Play services are unavailable, signInOptions and apiClient stay null. isSignedIn,
        // signIn and signOut check available before touching the client, and getApiClient returns
        // null in that case.
        if (available) {
            signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestEmail()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                    .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                    .requestScopes(new Scope("profile"))
                    .build();
			apiClient = new GoogleApiClient.Builder(getActivity())
                    .enableAutoManage(fragmentActivity, connectionFailedListener)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                    .addApi(Plus.API)
                    .build();
        }
    }

    /**
     * to retrieve the user info such as email, name, id, profile photo from logged in google account then store them in the shared preferences
     * @param result
     */
    private void handleSignInResult(GoogleSignInResult result) {
        // When result.isSuccess() is false, the listener is told false at once and nothing is stored.
        // Otherwise the listener fires only after the people lookup callback has run.
        if (result.isSuccess()) {
            final GoogleAccInfoObj info = new GoogleAccInfoObj();
            final GoogleSignInAccount acc = result.getSignInAccount();
            info.setId(acc.getId());
            info.setDisplayName(acc.getDisplayName());
            info.setEmail(acc.getEmail());
            Plus.PeopleApi.load(apiClient, acc.getId()).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {

                @Override
                public void onResult(People.LoadPeopleResult loadPeopleResult) {
                    // Each field is read in its own try block, so a failure on one field, such as
                    // a missing photo, leaves the others set and still reaches the preference
                    // writes and the listener.
                    try {
                        signedInPerson = loadPeopleResult.getPersonBuffer().get(0);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        info.setGender(signedInPerson.getGender());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        info.setBirthday(signedInPerson.getBirthday());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String personPhotoUrl = signedInPerson.getImage().getUrl().toString();
                        // Example: a URL ending in "?sz=50" is stored ending in "?sz=300". A URL
                        // without "sz=50" is stored unchanged.
                        personPhotoUrl = personPhotoUrl.replace("sz=50", "sz=300");
                        info.setProfilePhoto(personPhotoUrl);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every value is written with its own synchronous commit before the listener
                    // runs, so a listener that reads these keys sees the new values. Gender is
                    // stored as an int, the rest as strings.
                    preferences.edit().putString("GOOGLE_ID", info.getId()).commit();
                    preferences.edit().putString("GOOGLE_ACC_DISPLAY_NAME", info.getDisplayName()).commit();
                    preferences.edit().putString("GOOGLE_EMAIL", info.getEmail()).commit();
                    preferences.edit().putInt("GOOGLE_GENDER", info.getGender()).commit();
                    preferences.edit().putString("GOOGLE_BIRTHDAY", info.getBirthday()).commit();
                    preferences.edit().putString("GOOGLE_PROFILE_PHOTO", info.getProfilePhoto()).commit();
                    listener.onGoogleSignInCompleted(true);
                }
            });
        }
        else {
            listener.onGoogleSignInCompleted(false);
        }
    }

    /**
     * a function to check whether google play service is available in the device or not
     * @param activity
     *          a reference to the activity to check the google play service on
     * @return
     *          true if google play service is available, otherwise false
     */
    public static boolean isGooglePlayAvailable(Activity activity) {
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Any status but SUCCESS counts as unavailable. The status is logged in both branches.
        if (statusCode != ConnectionResult.SUCCESS) {
            APPLog.info("GoogleUtil", GooglePlayServicesUtil.getErrorString(statusCode));
            return false;
        }
        else {
            APPLog.info("GoogleUtil", GooglePlayServicesUtil.getErrorString(statusCode));
            return true;
        }
    }

    /**
     * to get the sign in status
     * @return
     *          false if google play service is not available
     */
    public boolean isSignedIn() {
        // Short-circuits to false without touching apiClient, which is null when Play services are
        // unavailable.
        return available ? Auth.GoogleSignInApi.silentSignIn(apiClient).isDone() : false;
    }

    /**
     * to handle the request code of startActivityResult with the preset code
     * @param requestCode
     *          a request code to check
     * @param data
     *          a reference to intent object to get the an instance of GoogleSignInResult
     * @return
     *          true if the request code is the sign in request code
     */
    public boolean handleActivityResult(int requestCode, Intent data) {
        boolean valid = false;
        // 9002 must match the request code used in signIn. Any other code returns false and leaves
        // data untouched, so the caller can route it elsewhere.
        if (requestCode == 9002) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
            valid = true;
        }
        return valid;
    }

    /**
     * to start the google sign in screen
     */
    public void signIn() {
        if (available) {
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            getActivity().startActivityForResult(intent, 9002);
        }
    }

    /**
     * to sign out from the google+ api client
     */
    public void signOut() {
        APPLog.info("GoogleUtil", "Sign Out!");
        if (available) {
            // The callback reports false whatever the status is. That is the same value sent for a
            // failed sign-in, so the listener cannot tell sign-out from failure.
            Auth.GoogleSignInApi.signOut(getApiClient()).setResultCallback(new ResultCallback<Status>() {

                @Override
                public void onResult(Status status) {
                    listener.onGoogleSignInCompleted(false);
                }
            });
        }
        else {
            // Without Play services the listener is not called; only a message is shown.
            InfoUtil.showMessage(activity, "Google play service not available!");
        }
    }

    /**
     * to get the google apiclient instance
     * @return
     *          google+ api client
     */
    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * to get the activity instance
     * @return
     *          activity reference
     */
    public Activity getActivity() {
        return activity;
    }
}
