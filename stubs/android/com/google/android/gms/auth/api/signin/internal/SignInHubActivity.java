// Stand-in for Google Play services' sign-in screen
// com.google.android.gms.auth.api.signin.internal.SignInHubActivity (not the library itself): it
// signs in the local account at once, stores it and returns it as its result.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.plus.model.people.Person;

public class SignInHubActivity extends Activity {

    private static String id = "100000000000000000001";
    private static String email = "local.user@example.com";
    private static String displayName = "Local User";
    private static int gender = 2;
    private static String birthday = "1990-01-01";
    private static String photoUrl = null;

    /** Stand-in only: the account a Google sign-in reports (gender as Person: 0 male, 1 female, 2 other). */
    public static void setLocalAccount(String id, String email, String displayName, int gender, String birthday, String photoUrl) {
        SignInHubActivity.id = id;
        SignInHubActivity.email = email;
        SignInHubActivity.displayName = displayName;
        SignInHubActivity.gender = gender;
        SignInHubActivity.birthday = birthday;
        SignInHubActivity.photoUrl = photoUrl;
    }

    /** Stand-in only: the local account's Google+ profile. */
    public static Person getLocalPerson() {
        return new Person(id, displayName, gender, birthday, photoUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ignores the request's options and shows no account chooser; the library's screen lets
        // the user pick or cancel, so here a cancelled result never comes from this activity.
        GoogleSignInAccount account = new GoogleSignInAccount(id, email, displayName);
        zzk.a(this).saveDefaultGoogleSignInAccount(account);
        setResult(RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        finish();
    }
}
