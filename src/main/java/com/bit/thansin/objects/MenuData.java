/*
 * Builds the drawer menu entries, each holding an icon resource id together with the Drawable
 * loaded from that same resource through the given Context. The context must be non-null, since
 * every entry calls getResources on it.
 */
package com.bit.thansin.objects;

import android.content.Context;

import com.bit.thansin.R;

import java.util.ArrayList;

public class MenuData {
    /**
     * Creates new entry objects on every call, so callers may change the list. It holds five
     * entries in the order home, categories, playlist, audio wave, settings, and each entry's icon
     * id and drawable come from the same resource, so they always match.
     */
    public static ArrayList<DrawerMenuObj> getMenuItems(Context context) {
        ArrayList<DrawerMenuObj> datas = new ArrayList<>();

        DrawerMenuObj item1 = new DrawerMenuObj();
        item1.setName("");
        item1.setIcon(R.drawable.ic_action_home_dark);
        item1.setDrawable(context.getResources().getDrawable(R.drawable.ic_action_home_dark));

        DrawerMenuObj item2 = new DrawerMenuObj();
        item2.setName("");
        item2.setIcon(R.drawable.ic_menu_music_categories);
        item2.setDrawable(context.getResources().getDrawable(R.drawable.ic_menu_music_categories));

        DrawerMenuObj item3 = new DrawerMenuObj();
        item3.setName("");
        item3.setIcon(R.drawable.ic_playlist_black_16);
        item3.setDrawable(context.getResources().getDrawable(R.drawable.ic_playlist_black_16));

        DrawerMenuObj item4 = new DrawerMenuObj();
        item4.setName("");
        item4.setIcon(R.drawable.ic_playlist_black_16);
        item4.setDrawable(context.getResources().getDrawable(R.drawable.ic_playlist_black_16));

        DrawerMenuObj item5 = new DrawerMenuObj();
        item5.setName("");
        item5.setIcon(R.drawable.ic_audio_wave);
        item5.setDrawable(context.getResources().getDrawable(R.drawable.ic_audio_wave));

        DrawerMenuObj item6 = new DrawerMenuObj();
        item6.setName("");
        item6.setIcon(R.drawable.ic_action_settings);
        item6.setDrawable(context.getResources().getDrawable(R.drawable.ic_action_settings));

        datas.add(item1);
        datas.add(item2);
        datas.add(item3);
        datas.add(item5);
        datas.add(item6);

        return datas;
    }
}
