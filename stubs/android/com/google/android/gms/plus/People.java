// Stand-in for Google Play services' com.google.android.gms.plus.People (not the library itself).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Only load is declared here; the Plus API also offers loadVisible and getCurrentPerson.
 */
public interface People {

    interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();
    }

    PendingResult<LoadPeopleResult> load(GoogleApiClient googleApiClient, String... personIds);
}
