/*
 * Holds one artist record: an id, the name in three forms, a thumbnail, and integer group and
 * active values. Fields are set one by one with no validation, and the ints stay 0 until set.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class ArtistObj implements Serializable {
    private String id;
    private String name, nameMm, nameUnicode;
    private String thumb;
    /**
     * Both are readable only through toString, since neither has a getter.
     */
    private int group, active;

    public String getId() {
        return id;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameMm() {
        return nameMm;
    }

    public void setNameMm(String nameMm) {
        this.nameMm = nameMm;
    }

    public String getThumb() {
        return thumb;
    }

    public void setNameUnicode(String nameUnicode) {
        this.nameUnicode = nameUnicode;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Prints snake_case keys such as artist_name and artist_group; the ints appear unquoted and
     * the strings quoted.
     */
    @Override
    public String toString() {
        return "AlbumObj{" +
                "id='" + id + '\'' +
                ", artist_name='" + name + '\'' +
                ", artist_name_mm='" + nameMm + '\'' +
                ", artist_name_unicode='" + nameUnicode + '\'' +
                ", thumb='" + thumb + '\'' +
                ", artist_group=" + group +
                ", artist_active=" + active +
                '}';
    }
}
