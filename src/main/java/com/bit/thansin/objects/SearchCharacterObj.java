/*
 * Holds one searchable character entry of an id, a name, a unicode_name, an order and an active
 * flag, and can be written with Java serialization.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class SearchCharacterObj implements Serializable {

    private String id;
    private String name;
    private String unicode_name;
    private int order;
    private int active;

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads unicode_name, order and active, which no method shown here sets, so they print as null
     * or 0 unless something else fills them.
     */
    @Override
    public String toString() {
        return "SearchCharacterObj{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", unicode_name='" + unicode_name + '\'' +
                ", order=" + order +
                ", active=" + active +
                '}';
    }
}
