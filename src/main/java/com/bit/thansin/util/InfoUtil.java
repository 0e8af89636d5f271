/*
 * Builds Android toasts and AlertDialogs on the spot from a Context or Activity. Only the two
 * dialog methods use the prefs: one reads the font flag, and the other reads a show counter and
 * writes it back.
 */
package com.bit.thansin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short messages to the user: toasts for notices and the no-connection message, an "Ok" dialog
 * for server messages (in the Zawgyi font when is_embed is on) and the search guide.
 */
public class InfoUtil {

    // the guide is shown on the first few searches only
    public static int searchGuideLimit = 3;

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccess(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static void showNoConnection(Context context) {
        showMessage(context, "Please, check internet connection!");
    }

    /**
     * A server message in a dialog with an "Ok" button; the text uses the Zawgyi font unless
     * is_embed is stored as false.
     */
    public static void showStyledMessage(Activity activity, SharedPreferences prefs, String message) {
        TextView messageText = new TextView(activity);
        // 16dp is converted to pixels, so at density 1.5 the padding is 24px on each side and the
        // text does not touch the dialog edge.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        messageText.setPadding(padding, padding, padding, padding);
        // The default true means the Zawgyi face is used when the key has never been stored.
        if (prefs.getBoolean(Constants.isEmbed, true)) {
            messageText.setTypeface(Util.getZawgyiTypeface(activity));
        }
        messageText.setText(message);
        new AlertDialog.Builder(activity).setView(messageText).setPositiveButton("Ok", null).show();
    }

    /**
     * How to search on this screen, shown on the first searches (count kept in
     * show_search_guide_count).
     */
    public static void showSearchGuide(Activity activity, SharedPreferences prefs, int type) {
        // One counter serves all search screens: with the limit 3, counts 0, 1 and 2 show the
        // guide and 3 stops it, whatever type was searched.
        int count = prefs.getInt(Constants.showSearchGuideCount, 0);
        if (count >= searchGuideLimit) {
            return;
        }
        String message;
        if (type == MusicCategoryType.SEARCH_ARTIST) {
            message = "Type an artist name and press search to find the artist.";
        } else if (type == MusicCategoryType.ALBUM) {
            message = "Type an album name and press search to find the album.";
        } else {
            // Any other type, SEARCH included, gets the song text.
            message = "Type a song title and press search to find the song.";
        }
        new AlertDialog.Builder(activity).setTitle("Search").setMessage(message)
                .setPositiveButton("Ok", null).show();
        // The count goes up only after the guide is shown, so an early return never raises it;
        // commit writes at once, so the next search reads the new count.
        prefs.edit().putInt(Constants.showSearchGuideCount, count + 1).commit();
    }
}
