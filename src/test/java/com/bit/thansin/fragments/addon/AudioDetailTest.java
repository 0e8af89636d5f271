/*
 * Tests the audio-book detail screen. open() fetches the book from issue_detail with HTTPPost,
 * copies its fields into an AudioEntity the way the audio home screen hands it over, and starts
 * AudioDetail with that object. It then waits until the related groups have rendered. The play
 * button's label, read through button(), shows the download state: "Download", then "Cancel
 * Download" while a download is queued, then "Play" once the file exists. setUp stores the three
 * links the screen reads and logs in with an empty database, so no book starts out stored.
 */
package com.bit.thansin.fragments.addon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bit.media.AudioPlaybackActivity;
import com.bit.thansin.R;
import com.bit.thansin.Screens;
import com.bit.thansin.db.AudioDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.fragments.DetailTest;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.util.HTTPPost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** D4 audio-book detail: download, cancel, play when downloaded, related groups, the limit of 10. */
@RunWith(RobolectricTestRunner.class)
public class AudioDetailTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Only the three links in the loop below are written to preferences, because these are
        // what the detail screen reads.
        server = Screens.server();
        for (String key : new String[] {"issue_detail", "transaction_link", "related_issue_link"}) {
            Screens.prefs().edit().putString(key, server.link(key)).commit();
        }
        DetailTest.login();
        DetailTest.freshDatabase();
    }

    /** The book as the audio home screen hands it over from issue_detail's "book". */
    private AudioDetail open(String id) throws Exception {
        // Posts type audiobook and the issue id, then reads the "book" object from the reply.
        JSONObject b = new JSONObject(new HTTPPost().postJson(new JSONObject().put("type", "audiobook").put("issue_id", id),
                server.link("issue_detail"), Screens.app())).getJSONObject("book");
        AudioEntity book = new AudioEntity();
        book.idx = b.getString("idx");
        book.audioUniqIdx = b.getString("audio_uniq_idx");
        book.thumb = b.getString("thumb");
        book.audioTitle = b.getString("book_name");
        book.author = b.getString("author");
        // The reply carries the price under the key "prize" as an int; it is stored as a string.
        book.price = b.getInt("prize") + "";
        book.duration = b.getString("duration");
        book.summary = b.getString("summary");
        Intent intent = new Intent(Screens.app(), AudioDetail.class);
        // Passing an object through putExtra requires AudioEntity to be Serializable or
        // Parcelable.
        intent.putExtra("AUDIO_DETAIL_OBJ", book);
        final AudioDetail a = Robolectric.buildActivity(AudioDetail.class, intent).setup().get();
        // The related groups load asynchronously. Waiting for them (up to 10 s) ensures the screen
        // has finished loading before any click.
        Screens.waitFor(() -> ((LinearLayout) a.findViewById(R.id.related_group_layout)).getChildCount() > 0, 10000);
        return a;
    }

    private static String button(AudioDetail a) {
        return ((TextView) a.findViewById(R.id.detail_button_play_text)).getText().toString();
    }

    @Test
    public void aBookDownloadsAndThenPlays() throws Exception {
        final AudioDetail a = open("2001");
        assertEquals("Download", button(a));
        a.findViewById(R.id.detail_play_layout).performClick();
        // The first click asks for confirmation. Once confirmed, the label switches to "Cancel
        // Download" before the service has run.
        DetailTest.confirm();
        assertEquals("Cancel Download", button(a));
        // Runs the queued download service, then waits up to 15 s for the label to become "Play".
        DetailTest.runNextService();
        Screens.waitFor(() -> button(a).equals("Play"), 15000);
        a.findViewById(R.id.detail_play_layout).performClick();
        // Once the book is downloaded, the same button starts the player with the book id instead
        // of downloading.
        Intent player = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(AudioPlaybackActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("2001", player.getStringExtra("AUDIO_BOOK_ID"));
    }

    @Test
    public void aDownloadCanBeCancelledAndAnEleventhBookIsRefused() throws Exception {
        AudioDetail a = open("2002");
        a.findViewById(R.id.detail_play_layout).performClick();
        DetailTest.confirm();
        // A second click while the download is queued opens a dialog. Its negative button cancels
        // the download, and idling the main looper lets the label change back.
        a.findViewById(R.id.detail_play_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Download", button(a));

        // Ten stored books with distinct ids fill the limit of 10. The cancelled book is not among
        // them, so this makes the eleventh request.
        AudioDao dao = new AudioDao(DatabaseHelper.getInstance(Screens.app()));
        for (int i = 0; i < 10; i++) {
            AudioEntity stored = new AudioEntity();
            stored.idx = "" + i;
            stored.audioUniqIdx = "90" + i;
            dao.save(stored);
        }
        // At the limit, the click only shows the over-limit toast.
        a.findViewById(R.id.detail_play_layout).performClick();
        assertEquals("Over limit! .Please, delete one book.", ShadowToast.getTextOfLatestToast());
    }
}
