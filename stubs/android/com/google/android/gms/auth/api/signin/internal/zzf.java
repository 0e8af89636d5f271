// Stand-in for Google Play services' internal revocation binder interface
// com.google.android.gms.auth.api.signin.internal.zzf (not the library itself); a() keeps the name
// the app's copy of zzi overrides.
package com.google.android.gms.auth.api.signin.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface zzf extends IInterface {

    void a();

    abstract class zza extends Binder implements zzf {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
