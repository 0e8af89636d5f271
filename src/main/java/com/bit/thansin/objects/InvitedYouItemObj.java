/*
 * Holds one invitation list entry: id, name, thumbnail and date strings, stored unchanged.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class InvitedYouItemObj implements Serializable {
    /**
     * The id has a setter but no getter, so it is visible only through toString.
     */
    private String id;
    private String name, thumb, date;

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * The date is kept as text with no parsing or format check.
     */
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "InvitedYouItemObj{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", thumb='" + thumb + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
