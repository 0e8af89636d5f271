// Stand-in for Google Play services' internal service client base class
// com.google.android.gms.common.internal.zzk (not the library itself). Its members keep the names
// the app's copy of zzd overrides and calls: a() start-service action, b() service descriptor,
// b(IBinder) service interface, d() provides sign-in, e() sign-in intent, o() context.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class zzk {

    private final Context context;

    protected zzk(Context context, Looper looper, int serviceId, zzg settings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
    }

    protected abstract String a();

    protected abstract IInterface b(IBinder binder);

    protected abstract String b();

    public boolean d() {
        return false;
    }

    public Intent e() {
        throw new UnsupportedOperationException("Not a sign-in API");
    }

    public final Context o() {
        return context;
    }
}
