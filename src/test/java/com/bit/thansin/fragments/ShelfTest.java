/*
 * Robolectric tests for the shelf list and the restore-purchases flow, driven through the real
 * Main activity against a configured server and an empty database. setUp sets the isLanguageCheck
 * preference, logs in and clears the database. Each test then grants purchases on the server,
 * opens Main at a drawer row with main(), and checks both the screen and the stored AudioDao rows
 * that shelf() reads. tapRow and shown inspect the per-row menu dialog. The second test takes one
 * row through restore, play, share and delete in that order, and each step relies on the state the
 * step before it left.
 */
package com.bit.thansin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bit.thansin.Main;
import com.bit.thansin.R;
import com.bit.thansin.Screens;
import com.bit.thansin.db.AudioDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.media.AudioPlaybackActivity;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** D5 the shelf (My Playlists) and its row menu, D6 restore purchases. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    /**
     * Account that the server grants the test purchases to.
     */
    private static final String EMAIL = "mya@example.com";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.configured();
        Screens.prefs().edit().putBoolean("isLanguageCheck", true).commit();
        DetailTest.login();
        DetailTest.freshDatabase();
    }

    /** Main, with the drawer row tapped (1 My Account, 2 My Playlists). */
    static Activity main(int row) throws Exception {
        // setup() takes the activity through create, start and resume before the drawer row is
        // clicked, using the row as both position and id.
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, row, row);
        // Waits up to 5 s for the opened fragment's view: the restore button for row 1, and the
        // shelf list for any other row.
        Screens.waitFor(() -> main.findViewById(row == 1 ? R.id.user_restore : R.id.frag_ebook_cate_list) != null, 5000);
        // Drains every activity start that Main queued by itself, so later getNextStartedActivity
        // calls return only the starts this test triggers.
        while (shadowOf(Screens.app()).getNextStartedActivity() != null) {
            // what Main started on its own
        }
        return main;
    }

    /**
     * Reads the shelf straight from the database, so assertions see stored flags rather than what
     * the list renders.
     */
    static List<AudioEntity> shelf() throws Exception {
        return new AudioDao(DatabaseHelper.getInstance(Screens.app())).getPurchasedOrDownloaded();
    }

    /**
     * Builds a fresh row view from the adapter (a null convertView) and clicks it, then returns
     * the latest AlertDialog. That is the row menu when the click opened one; otherwise it is
     * whatever dialog was shown last.
     */
    static AlertDialog tapRow(Activity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.frag_ebook_cate_list);
        list.getAdapter().getView(position, null, list).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Throws a NullPointerException if the menu has no view with this id.
     */
    static boolean shown(AlertDialog menu, int id) {
        return menu.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void restoreListsTheSectionsAndSavesTheSongsAsBought() throws Exception {
        // Two grants, so the Music section is expected to count 2.
        server.purchases.grant(EMAIL, "1001");
        server.purchases.grant(EMAIL, "1004");
        Activity main = main(1);
        main.findViewById(R.id.user_restore).performClick();
        // The restore dialog loads asynchronously; this waits up to 10 s for both the dialog and
        // its section list.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.restore_listview) != null, 10000);
        ListView sections = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.restore_listview);
        View music = sections.getAdapter().getView(0, null, sections);
        assertEquals("Music", ((android.widget.TextView) music.findViewById(R.id.bookTypeView)).getText().toString());
        assertEquals("2", ((android.widget.TextView) music.findViewById(R.id.bookCountView)).getText().toString());
        // Tapping a section restores its items and ends with a completion toast.
        music.performClick();
        Screens.waitFor(() -> "Restore completed!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        List<AudioEntity> rows = shelf();
        assertEquals(2, rows.size());
        // A restored row is marked bought but not downloaded: restore records the purchase and
        // fetches no audio file.
        assertEquals(1, rows.get(0).buy);
        assertEquals(0, rows.get(0).downloaded);
    }

    @Test
    public void shelfListsBoughtSongsAndItsMenuRestoresPlaysAndDeletes() throws Exception {
        server.purchases.grant(EMAIL, "1001");
        AudioEntity bought = DetailTest.item(server, "music", "1001");
        // With buy set to 1, the row counts as purchased without a file, so the shelf lists it
        // with Restore rather than Play.
        bought.buy = 1;
        bought.thumb = "";
        new AudioDao(DatabaseHelper.getInstance(Screens.app())).save(bought);
        Activity main = main(2);
        ListView list = (ListView) main.findViewById(R.id.frag_ebook_cate_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains("Shwe Yin"));

        AlertDialog menu = tapRow(main, 0);
        // The file is not there yet, so the menu shows Restore and hides Play.
        assertTrue(shown(menu, R.id.amod_RLtoRestore));
        assertFalse(shown(menu, R.id.amod_RLtoPlay));
        menu.findViewById(R.id.amod_RLtoRestore).performClick();
        // Confirms the download, runs the queued download service, and waits up to 15 s for the
        // row's downloaded flag.
        DetailTest.confirm();
        DetailTest.runNextService();
        Screens.waitFor(() -> shelf().get(0).downloaded == 1, 15000);
        assertTrue(Util.isAudioFileExists(main, "song_1001"));

        // The menu is opened again because its contents depend on the downloaded state, which has
        // now changed to 1.
        menu = tapRow(main, 0);
        assertTrue(shown(menu, R.id.amod_RLtoPlay));
        menu.findViewById(R.id.amod_RLtoPlay).performClick();
        Intent player = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(AudioPlaybackActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the tapped row's position (0 here) and the book id.
        assertEquals(0, player.getIntExtra("AUDIO_POSITION", -1));
        assertEquals("1001", player.getStringExtra("AUDIO_BOOK_ID"));

        // Share starts an intent whose data is the Facebook sharer address, with the encoded book
        // share link plus "?id=1001" as its u parameter.
        tapRow(main, 0).findViewById(R.id.amod_RLtoShare).performClick();
        Intent share = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + android.net.Uri.encode(server.link("share_book_link") + "?id=1001"),
                share.getDataString());

        // After confirmation, delete removes both the database row and the stored audio file.
        tapRow(main, 0).findViewById(R.id.amod_RLtoDelete).performClick();
        DetailTest.confirm();
        assertTrue(shelf().isEmpty());
        assertFalse(Util.isAudioFileExists(main, "song_1001"));
    }
}
