// Stand-in for Google Play services' internal sign-in storage
// com.google.android.gms.auth.api.signin.internal.zzk (not the library itself): keeps the
// signed-in account in its own preferences file. a(Context), a() and b() keep the names the app's
// copy of zzi calls.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class zzk {

    private final SharedPreferences prefs;

    private zzk(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static zzk a(Context context) {
        return new zzk(context);
    }

    /** The signed-in account, or null. */
    public GoogleSignInAccount a() {
        String id = prefs.getString("id", null);
        return id == null ? null : new GoogleSignInAccount(id, prefs.getString("email", null), prefs.getString("displayName", null));
    }

    /** The options of the signed-in account (the stand-in signs in with the default options), or null. */
    public GoogleSignInOptions b() {
        return a() == null ? null : GoogleSignInOptions.DEFAULT_SIGN_IN;
    }

    public void saveDefaultGoogleSignInAccount(GoogleSignInAccount account) {
        prefs.edit().putString("id", account.getId()).putString("email", account.getEmail())
                .putString("displayName", account.getDisplayName()).commit();
    }

    public void clearDefaultGoogleSignInAccount() {
        prefs.edit().clear().commit();
    }
}
