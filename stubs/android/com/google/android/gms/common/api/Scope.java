// Stand-in for Google Play services' com.google.android.gms.common.api.Scope (not the library
// itself).
package com.google.android.gms.common.api;

import java.io.Serializable;

/**
 * Serializable here, whereas the Play services class is Parcelable.
 */
public final class Scope implements Serializable {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && scopeUri.equals(((Scope) o).scopeUri);
    }

    @Override
    public int hashCode() {
        return scopeUri.hashCode();
    }
}
