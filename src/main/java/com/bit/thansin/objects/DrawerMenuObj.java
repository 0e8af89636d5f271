/*
 * Describes one drawer menu entry: a name, an icon resource id and the Drawable loaded for it.
 */
package com.bit.thansin.objects;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class DrawerMenuObj implements Serializable {
    private String name;
    private int icon;
    private Drawable drawable;

    public String getName() {
        return name;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * Sets a source-in color filter with a fixed hex color on the stored Drawable itself and
     * returns that same object, so the tint shows everywhere that instance is used until
     * getUntintedDrawable clears the filter. setDrawable must have been called first.
     */
    public Drawable getTintedDrawable() {
        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#6a41bd"), PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    public Drawable getUntintedDrawable() {
        drawable.setColorFilter(null);
        return drawable;
    }

    @Override
    public String toString() {
        return "DrawerMenuObj [name=" + name + ", icon=" + icon + "]";
    }
}
