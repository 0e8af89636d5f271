/*
 * Pairs a title with a thumbnail string, both stored and returned unchanged.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

public class ContentObj implements Serializable {

    private String title;
    private String thumb;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Uses bracket style with the raw field names, unlike the snake_case keys used elsewhere.
     */
    @Override
    public String toString() {
        return "ContentObj [title=" + title + ", thumb=" + thumb + "]";
    }

}
