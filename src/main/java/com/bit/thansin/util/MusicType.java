/*
 * Ints 1 to 5; ALBUM and ARTIST share the numbers 2 and 3 with MusicCategoryType.
 */
package com.bit.thansin.util;

/**
 * Home group types (group_type) and the "type" sent with a search.
 */
public class MusicType {

    public static int MUSIC = 1;
    public static int ALBUM = 2;
    public static int ARTIST = 3;
    public static int SEARCH = 4;
    public static int BOOK = 5;
}
