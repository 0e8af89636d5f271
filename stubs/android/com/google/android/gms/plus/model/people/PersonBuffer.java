// Stand-in for Google Play services' com.google.android.gms.plus.model.people.PersonBuffer (not
// the library itself).
package com.google.android.gms.plus.model.people;

import java.util.List;

/**
 * Backed by a plain list, unlike the library's releasable DataBuffer.
 */
public final class PersonBuffer {

    private final List<Person> people;

    public PersonBuffer(List<Person> people) {
        this.people = people;
    }

    public Person get(int position) {
        return people.get(position);
    }

    public int getCount() {
        return people.size();
    }
}
