/*
 * Distinct ints 1 to 6; InfoUtil.showSearchGuide compares its type against SEARCH_ARTIST and ALBUM
 * to pick the guide text.
 */
package com.bit.thansin.util;

/**
 * Home menu ids, sent to the see-all screens as the MUSIC_TYPE extra (app_tag_id /
 * app_main_category on the server); SEARCH and SEARCH_ARTIST mark search results.
 */
public class MusicCategoryType {

    public static int SONGS = 1;
    public static int ALBUM = 2;
    public static int ARTIST = 3;
    public static int TOP_MUSIC = 4;
    public static int SEARCH = 5;
    public static int SEARCH_ARTIST = 6;
}
