/*
 * Builds the home menu entries, each pairing a category constant from MusicCategoryType with an
 * uppercase label.
 */
package com.bit.thansin.objects;

import android.content.Context;

import com.bit.thansin.util.MusicCategoryType;

import java.util.ArrayList;

public class HomeMenuData {
    /**
     * Returns a new list on every call, so callers may change it freely. The list holds three
     * entries in the order album, artist, songs, which differs from the order they are built in.
     */
    public static ArrayList<HomeMenuItemObj> getHomeMenuItems(Context context) {
        ArrayList<HomeMenuItemObj> datas = new ArrayList<>();

        HomeMenuItemObj item1 = new HomeMenuItemObj();
        item1.setId(MusicCategoryType.ALBUM);
        item1.setName("ALBUM");

        HomeMenuItemObj item2 = new HomeMenuItemObj();
        item2.setId(MusicCategoryType.SONGS);
        item2.setName("SONGS");

        HomeMenuItemObj item3 = new HomeMenuItemObj();
        item3.setId(MusicCategoryType.ARTIST);
        item3.setName("ARTIST");

        HomeMenuItemObj item4 = new HomeMenuItemObj();
        item4.setId(MusicCategoryType.TOP_MUSIC);
        item4.setName("TOP MUSIC");

        datas.add(item1);
        datas.add(item3);
        datas.add(item2);

        return datas;
    }
}
