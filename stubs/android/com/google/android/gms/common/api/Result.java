// Stand-in for Google Play services' com.google.android.gms.common.api.Result (not the library
// itself).
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
