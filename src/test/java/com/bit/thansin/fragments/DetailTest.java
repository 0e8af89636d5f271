/*
 * Exercises DetailActivity against the StandInServer. Before each test, setUp points the app's
 * link preferences at the server, empties the static downloadingSongs and drops DatabaseHelper's
 * singleton, so every test starts with no marks and a new database. Items are built from a real
 * issue_detail request through HTTPPost, and open waits until the related rows have loaded. Buying
 * goes through a confirm dialog, after which the app starts an IntentService that Robolectric does
 * not run. runNextService therefore creates it and calls onHandleIntent directly. The tests then
 * poll for the button text, new dialogs or the server balance.
 */
package com.bit.thansin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.Screens;
import com.bit.thansin.db.AudioDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** D1 detail and demo, D2 buy and download a song, D3 buy an album. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Preference keys the app reads its endpoints from; each is set to the server's link of the
     * same name.
     */
    static final String[] LINKS = {"issue_detail", "related_album", "transaction_link", "transaction_album"};
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        for (String key : LINKS) {
            // commit writes synchronously, so the activity opened next already sees the links.
            Screens.prefs().edit().putString(key, server.link(key)).commit();
        }
        // A static collection outlives a single test, so marks left from earlier tests are removed
        // here.
        DetailActivity.downloadingSongs.clear();
        freshDatabase();
    }

    /** Each test has its own app data: the app's DatabaseHelper singleton must not keep the last test's file. */
    public static void freshDatabase() throws Exception {
        // Clears the static field by reflection; the next DatabaseHelper.getInstance builds a new
        // helper.
        java.lang.reflect.Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void login() {
        // Login type 2 is the same value item sends in its issue_detail request.
        Screens.prefs().edit().putBoolean("LOGIN_COMPLETED", true).putInt("LOGIN_IN_TYPE", 2)
                .putString("WUNZINN_ACC_EMAIL", "mya@example.com").commit();
    }

    /** The item as the store's issue_detail answer fills it (what the home screen hands DetailActivity). */
    public static AudioEntity item(StandInServer server, String type, String id) throws Exception {
        // Posts type, issue_id, login_type and email to the issue_detail link and reads the
        // reply's music object; any missing key throws JSONException.
        JSONObject m = new JSONObject(new HTTPPost().postJson(new JSONObject().put("type", type).put("issue_id", id)
                .put("login_type", 2).put("email", "mya@example.com"), server.link("issue_detail"), Screens.app()))
                .getJSONObject("music");
        AudioEntity a = new AudioEntity();
        a.idx = m.getString("idx");
        a.audioTitle = m.getString("title");
        a.price = m.getString("price");
        a.audioUniqIdx = m.getString("music_uniq_idx");
        a.albumName = m.getString("album_name");
        a.albumPrice = m.getString("album_price");
        a.artist = m.getString("artist");
        a.sampleLink = m.getString("sample_link");
        // is_buy is the one numeric field; all the others are read as strings.
        a.isBuy = m.getInt("is_buy");
        a.type = m.getString("type");
        a.summary = m.getString("summary");
        a.fileName = m.getString("file_name");
        return a;
    }

    private DetailActivity open(String type, String id) throws Exception {
        Intent intent = new Intent(Screens.app(), DetailActivity.class);
        intent.putExtra("AUDIO_DETAIL_OBJ", item(server, type, id));
        final DetailActivity a = (DetailActivity) Screens.open(intent);
        // Related songs arrive from a separate request; waiting for a first row means later calls
        // to related() can rely on getChildAt(0).
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LinearLayout) a.findViewById(R.id.row_related_container)).getChildCount() > 0;
            }
        }, 10000);
        return a;
    }

    /** The price button of the first related song. */
    static View related(DetailActivity a) {
        // Throws NullPointerException when the list has no row.
        return ((LinearLayout) a.findViewById(R.id.row_related_container)).getChildAt(0).findViewById(R.id.row_audio_price);
    }

    static TextView text(DetailActivity a, int id) {
        return (TextView) a.findViewById(id);
    }

    public static void confirm() {
        // Assumes the latest dialog is the buy confirmation; the looper is idled so the click work
        // posted by the dialog runs.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the service the app started last, as the system would. */
    public static void runNextService() throws Exception {
        // Fails if the app started no service. The class is loaded from the intent's component and
        // built by Robolectric. The protected onHandleIntent is then invoked by reflection on the
        // test thread, so the download runs before this returns.
        Intent intent = shadowOf(Screens.app()).getNextStartedService();
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        IntentService service = Robolectric.buildService(type, intent).create().get();
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    @Test
    public void detailShowsTheSongItsRelatedSongsAndStreamsTheDemo() throws Exception {
        // Records every source MediaPlayer asks about; each reports a duration of 30000 and a
        // preparation delay of 10.
        final List<DataSource> played = new ArrayList<DataSource>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                played.add(source);
                return new ShadowMediaPlayer.MediaInfo(30000, 10);
            }
        });
        DetailActivity a = open("music", "1001");
        List<String> texts = Screens.texts(a);
        assertTrue(texts.toString(), texts.contains("Title :  Shwe Yin"));
        assertTrue(texts.toString(), texts.contains("Nway Oo"));
        assertEquals("Buy ( 300 )", text(a, R.id.detail_play_full_text).getText().toString());

        a.findViewById(R.id.detail_play_demo_layout).performClick();
        // Starting the demo turns the label to STOP, and exactly one source is requested.
        assertEquals("STOP", text(a, R.id.detail_play_demo_text).getText().toString());
        assertEquals(1, played.size());
        // The expected source is the sample file's address with the device udid and version code
        // appended in this fixed form.
        assertEquals(DataSource.toDataSource(server.file("sample_1001.mp3") + "/0:0:0:2:" + Util.getUdid(a) + ":"
                + Util.getVersionCode(a)), played.get(0));
    }

    @Test
    public void buyingASongDownloadsItAndTheButtonReadsPlay() throws Exception {
        login();
        // A balance of 1000 less the price of 300 shown on the button leaves the 700 checked
        // below.
        server.setBalance("mya@example.com", 1000);
        final DetailActivity a = open("music", "1001");
        a.findViewById(R.id.detail_play_full_layout).performClick();
        confirm();
        runNextService();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.detail_play_full_text).getText().toString().equals("Play");
            }
        }, 15000);
        assertEquals(700, server.balanceOf("mya@example.com"));
        // The bought song is saved in the app database with downloaded set to 1.
        AudioEntity saved = new AudioDao(DatabaseHelper.getInstance(Screens.app())).getPurchasedOrDownloaded().get(0);
        assertEquals("1001", saved.audioUniqIdx);
        assertEquals(1, saved.downloaded);
    }

    @Test
    public void buyingNeedsALoginAndABalanceButAFreeSongIsGranted() throws Exception {
        // Not logged in: confirming opens ChooseLoginActivity with from_screen 3 instead of
        // buying.
        DetailActivity a = open("music", "1001");
        a.findViewById(R.id.detail_play_full_layout).performClick();
        confirm();
        Intent login = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(com.bit.thansin.facebook.ChooseLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(3, login.getIntExtra("from_screen", 0));

        // Logged in but with no balance set: the purchase is refused, a new dialog with visa_btn
        // appears, nothing is recorded and the button still offers Buy.
        login();
        a.findViewById(R.id.detail_play_full_layout).performClick();
        final AlertDialog buy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm();
        runNextService();
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != buy
                && text(a, R.id.detail_play_full_text).getText().toString().startsWith("Buy"), 15000);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.visa_btn));
        assertTrue(server.purchases.purchasesOf("mya@example.com").isEmpty());
        assertEquals("Buy ( 300 )", text(a, R.id.detail_play_full_text).getText().toString());
        // a related song without the balance: it can be asked for again
        related(a).performClick();
        confirm();
        final AlertDialog buyRelated = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        runNextService();
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != buyRelated, 15000);
        // After the refusal is handled, clicking the related song asks again, so its pending mark
        // was cleared.
        Screens.repliesHandled();
        related(a).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Are you sure want to buy this song?"));

        // Song 1004 is granted with no balance: it becomes the only purchase and the balance stays
        // 0.
        final DetailActivity free = open("music", "1004");
        free.findViewById(R.id.detail_play_full_layout).performClick();
        confirm();
        runNextService();
        Screens.waitFor(() -> text(free, R.id.detail_play_full_text).getText().toString().equals("Play"), 15000);
        assertEquals("[1004]", server.purchases.purchasesOf("mya@example.com").toString());
        assertEquals(0, server.balanceOf("mya@example.com"));
    }

    @Test
    public void aRelatedDownloadThatFailsClearsOnlyItsOwnMark() throws Exception {
        login();
        server.setBalance("mya@example.com", 1000);
        // The related song's purchase is sent to this handler. The test expects the download from
        // the returned link to fail.
        server.register("transaction_link_lost", call -> "{\"result\":1,\"message\":\"Download started.\",\"checksum\":\"\","
                + "\"download_link\":\"" + server.file("lost.mp3") + "\"}");
        final DetailActivity a = open("music", "1001");
        a.findViewById(R.id.detail_play_full_layout).performClick();
        confirm();
        // The main song's service is popped and never run, so 1001 stays marked as downloading for
        // the rest of the test.
        assertNotNull(shadowOf(Screens.app()).getNextStartedService()); // 1001's purchase, left waiting
        // Switched only after 1001's purchase, so only the related purchase uses the new handler.
        Screens.prefs().edit().putString("transaction_link", server.link("transaction_link_lost")).commit();
        final LinearLayout list = (LinearLayout) a.findViewById(R.id.row_related_container);
        // The current first row is kept so that a reload shows up as a different view object.
        final View row = list.getChildAt(0);
        related(a).performClick();
        confirm();
        runNextService();
        // the failure's broadcast reloads the related list
        Screens.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0) != row, 15000);
        // The related song can be bought again, while the main song still reports that it is
        // downloading: the failure cleared only its own mark.
        related(a).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Are you sure want to buy this song?"));
        a.findViewById(R.id.detail_play_full_layout).performClick();
        assertEquals("Currently, This song is downloading. Please wait...",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void buyingAnAlbumShowsTheMessageAndReloadsItsSongsAsBought() throws Exception {
        login();
        final DetailActivity a = open("album", "501");
        a.findViewById(R.id.detail_play_full_layout).performClick();
        confirm();
        // With no balance set, buying the album only shows a toast.
        Screens.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Not enough balance. Please top up your account.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // From 1000 the album purchase leaves 300, so it costs 700.
        server.setBalance("mya@example.com", 1000);
        a.findViewById(R.id.detail_play_full_layout).performClick();
        final AlertDialog buy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm();
        // Waits for a new message dialog, a Download label among the rows and the main buy layout
        // hidden, which together show the album's songs were reloaded as bought.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != buy
                && Screens.texts(a).contains("Download")
                && a.findViewById(R.id.detail_play_full_layout).getVisibility() == View.GONE, 10000);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("You bought the album Golden Land"));
        assertEquals(View.GONE, a.findViewById(R.id.detail_play_full_layout).getVisibility());
        assertEquals(300, server.balanceOf("mya@example.com"));
    }
}
