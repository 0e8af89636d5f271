/*
 * Holds one home menu entry: an int id and a display name.
 */
package com.bit.thansin.objects;

import android.graphics.Color;

import java.io.Serializable;

public class HomeMenuItemObj implements Serializable {
    /**
     * The id takes a category constant when built by HomeMenuData.
     */
    private int id;
    private String name;
    private Color textColor, bgColor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Includes text_color and bg_color, which have no setters here and so print as null.
     */
    @Override
    public String toString() {
        return "HomeMenuItemObj{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", text_color=" + textColor +
                ", bg_color=" + bgColor +
                '}';
    }
}
