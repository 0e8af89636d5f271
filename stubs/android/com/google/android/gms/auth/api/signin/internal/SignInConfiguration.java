// Stand-in for Google Play services' internal
// com.google.android.gms.auth.api.signin.internal.SignInConfiguration (not the library itself).
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.io.Serializable;

public final class SignInConfiguration implements Serializable {

    private final String packageName;
    private final GoogleSignInOptions options;

    public SignInConfiguration(String packageName, GoogleSignInOptions options) {
        this.packageName = packageName;
        this.options = options;
    }

    public String getPackageName() {
        return packageName;
    }

    public GoogleSignInOptions getOptions() {
        return options;
    }
}
