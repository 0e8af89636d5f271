/*
 * Both groups reuse the values 1 and 2, so a value has meaning only next to the field it came
 * from.
 */
package com.bit.thansin.util;

/**
 * Slider "type" (external web link or a screen in the app) and "inner_type" (which screen).
 */
public class SliderType {

    public static int EXTERNAL_LINK = 1;
    public static int INNER_LINK = 2;

    public static int TRACK_DETAIL = 1;
    public static int ALBUM_DETAIL = 2;
    public static int ALBUM_COLLECTION = 3;
    public static int TRACK_COLLECTION = 4;
}
