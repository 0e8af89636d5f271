// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi (not
// the library itself): the sign-in intent opens the stand-in SignInHubActivity, which signs in the
// local account; the signed-in account is kept in the sign-in storage (internal.zzk).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.zzk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setClass(client.getContext(), SignInHubActivity.class);
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getSerializableExtra("googleSignInAccount");
        return new GoogleSignInResult(account, new Status(account != null ? 0 : 12501));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount account = zzk.a(client.getContext()).a();
        return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(account, new Status(account != null ? 0 : 4)), account != null);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        zzk.a(client.getContext()).clearDefaultGoogleSignInAccount();
        return new PendingResult<Status>(new Status(0));
    }

    /**
     * Only clears the stored account, as signOut does; the library also revokes the app's granted
     * scopes on the server.
     */
    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return signOut(client);
    }
}
