// Stand-in for Google Play services' internal client settings
// com.google.android.gms.common.internal.zzg (not the library itself); e() (the required scopes)
// keeps the name the app's copy of zzd calls.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class zzg {

    private final Set<Scope> requiredScopes;

    public zzg(Set<Scope> requiredScopes) {
        this.requiredScopes = requiredScopes;
    }

    public Set<Scope> e() {
        return requiredScopes;
    }
}
