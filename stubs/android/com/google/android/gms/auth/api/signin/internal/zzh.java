// Stand-in for Google Play services' internal sign-in service interface
// com.google.android.gms.auth.api.signin.internal.zzh (not the library itself); zzh.zza.a(IBinder)
// keeps the name the app's copy of zzd calls.
package com.google.android.gms.auth.api.signin.internal;

import android.os.IBinder;
import android.os.IInterface;

public interface zzh extends IInterface {

    abstract class zza {
        public static zzh a(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new zzh() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
