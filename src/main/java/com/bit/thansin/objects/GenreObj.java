/*
 * Holds a genre entry: an id, a genre label, a thumbnail and an active int, stored as given.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class GenreObj implements Serializable {
    private String id;
    private String genre;
    private String thumb;
    /**
     * Set only through setActive, with no getter; it appears in toString and defaults to 0.
     */
    private int active;

    public String getId() {
        return id;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Strings are quoted and active is unquoted, so a null thumb prints as 'null'.
     */
    @Override
    public String toString() {
        return "GenreObj{" +
                "id='" + id + '\'' +
                ", genre='" + genre + '\'' +
                ", thumb='" + thumb + '\'' +
                ", active=" + active +
                '}';
    }
}
