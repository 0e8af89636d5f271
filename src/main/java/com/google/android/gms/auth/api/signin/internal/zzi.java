package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

public class zzi extends zzf.zza
{
  private final Context context;

  public zzi(Context context)
  {
    this.context = context;
  }

  // only Google Play services may call this binder
  private void b()
  {
    if (!GooglePlayServicesUtil.isGooglePlayServicesUid(this.context, Binder.getCallingUid()))
    {
      int callingUid = Binder.getCallingUid();
      throw new SecurityException("Calling UID " + callingUid + " is not Google Play services.");
    }
  }

  private void c()
  {
    zzk credentialStore = zzk.a(this.context);
    GoogleSignInAccount account = credentialStore.a();
    GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_SIGN_IN;
    if (account != null)
      options = credentialStore.b();
    GoogleApiClient client = new GoogleApiClient.Builder(this.context).addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
    try
    {
      // revokeAccess runs only when an account is stored, and clearDefaultAccountAndReconnect runs
      // otherwise. The stored options are used only in the first case, DEFAULT_SIGN_IN in the second.
      if (client.blockingConnect().isSuccess())
      {
        if (account != null)
          Auth.GoogleSignInApi.revokeAccess(client);
        else
          client.clearDefaultAccountAndReconnect();
      }
    }
    finally
    {
      // Runs even when blockingConnect() or the calls inside the if throw.
      client.disconnect();
    }
  }

  @Override
  public void a()
  {
    // The caller check runs first, so a rejected caller gets a SecurityException before any client
    // is built.
    b();
    c();
  }
}
