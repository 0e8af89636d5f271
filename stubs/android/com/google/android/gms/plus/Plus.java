// Stand-in for Google Play services' com.google.android.gms.plus.Plus (not the library itself):
// the People API answers with the local account's profile (SignInHubActivity.getLocalPerson).
package com.google.android.gms.plus;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Plus {

    public static final class PlusOptions {
    }

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");

    public static final People PeopleApi = new People() {
        @Override
        public PendingResult<LoadPeopleResult> load(GoogleApiClient googleApiClient, String... personIds) {
            // Looks up only the local account; other ids give an empty buffer, still with a
            // success status, where the library queries the Google+ servers.
            final List<Person> people = new ArrayList<Person>();
            Person local = SignInHubActivity.getLocalPerson();
            if (Arrays.asList(personIds).contains(local.getId())) {
                people.add(local);
            }
            return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
                @Override
                public PersonBuffer getPersonBuffer() {
                    return new PersonBuffer(people);
                }

                @Override
                public Status getStatus() {
                    return new Status(0);
                }
            });
        }
    };

    private Plus() {
    }
}
