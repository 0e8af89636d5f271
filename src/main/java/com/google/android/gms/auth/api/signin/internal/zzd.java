/*
 * Configures a Google Sign-In client connection. The constructor starts from the given sign-in
 * options, or a default set, adds every scope found in settings.e(), and keeps the result for
 * later calls. The overrides return the service action and interface name strings and convert a
 * binder by handing off to zzh.zza.a. e() builds the sign-in intent from the stored options.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.Iterator;

public class zzd extends com.google.android.gms.common.internal.zzk
{
  private final GoogleSignInOptions signInOptions;

  public zzd(Context context, Looper looper, com.google.android.gms.common.internal.zzg settings, GoogleSignInOptions signInOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
  {
    super(context, looper, 91, settings, connectionCallbacks, connectionFailedListener);
    GoogleSignInOptions options = signInOptions;
    // A null argument is replaced by options from an empty builder, so signInOptions is never
    // null.
    if (signInOptions == null)
      options = new GoogleSignInOptions.Builder().build();
    // merge the scopes of the client settings into the sign-in options
    if (!settings.e().isEmpty())
    {
      GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(options);
      Iterator<Scope> iterator = settings.e().iterator();
      while (iterator.hasNext())
        builder.requestScopes(iterator.next());
      // Rebuilding from a builder seeded with the current options keeps them and adds each scope
      // through requestScopes.
      options = builder.build();
    }
    this.signInOptions = options;
  }

  protected zzh a(IBinder binder)
  {
    return zzh.zza.a(binder);
  }

  @Override
  protected String a()
  {
    return "com.google.android.gms.auth.api.signin.service.START";
  }

  @Override
  protected IInterface b(IBinder binder)
  {
    return a(binder);
  }

  @Override
  protected String b()
  {
    return "com.google.android.gms.auth.api.signin.internal.ISignInService";
  }

  @Override
  public boolean d()
  {
    return true;
  }

  @Override
  public Intent e()
  {
    // The intent targets SignInHubActivity explicitly and carries the package name from o()
    // together with the final options under the "config" extra.
    SignInConfiguration configuration = new SignInConfiguration(o().getPackageName(), this.signInOptions);
    Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    intent.setClass(o(), SignInHubActivity.class);
    intent.putExtra("config", configuration);
    return intent;
  }

  public GoogleSignInOptions f()
  {
    return this.signInOptions;
  }
}
