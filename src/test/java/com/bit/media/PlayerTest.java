/*
 * Drives the music player end to end on songs the app itself downloaded. setUp logs in, resets the
 * database and the static PlayerConstants state, and runs FileDownloadServiceAUDIO for two free
 * songs. Each saved file is registered with ShadowMediaPlayer as a 200 000 ms track. openPlayer
 * starts AudioPlaybackActivity on the first downloaded row and runs the SongService it asks for.
 * Each test then works the screen, the foreground notification, a headset broadcast or the
 * home-screen widget, and reads the result back from the player's views; playFor advances the main
 * looper clock so playback moves on.
 */
package com.bit.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bit.media.service.SongService;
import com.bit.media.util.PlayerConstants;
import com.bit.thansin.util.Constants;
import com.bit.thansin.R;
import com.bit.thansin.Screens;
import com.bit.thansin.db.AudioDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.fragments.DetailTest;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.services.FileDownloadServiceAUDIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

import standin.StandInServer;

/** E1 the player, E2 notification and headset controls, E3 the widget: on songs the app downloaded. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private StandInServer server;
    private AudioPlaybackActivity player;
    /**
     * The running SongService instance, used to read its foreground notification and to reach its
     * system services.
     */
    private SongService service;
    /**
     * The shelf's first row when openPlayer ran; tests compare the player's title and artist lines
     * against it.
     */
    private AudioEntity first;
    /**
     * Kept so tearDown can destroy the service. The notification test destroys it itself and sets
     * this to null, so it is not destroyed twice.
     */
    private ServiceController<SongService> songService;

    @After
    public void tearDown() {
        // Null when a test never opened the player.
        if (songService != null) {
            songService.destroy();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Puts both links in the app's shared prefs at this server's addresses; commit() writes
        // them before the downloads below run.
        server = Screens.server();
        Screens.prefs().edit().putString("issue_detail", server.link("issue_detail"))
                .putString("transaction_link", server.link("transaction_link")).commit();
        DetailTest.login();
        DetailTest.freshDatabase();
        // These PlayerConstants fields are static and outlive a single test. Each test therefore
        // starts from an empty playlist at index 0, paused, and not paused by the user.
        PlayerConstants.playlist = new java.util.ArrayList<com.bit.media.util.MediaItem>();
        PlayerConstants.currentIndex = 0;
        PlayerConstants.songPaused = true;
        PlayerConstants.pausedByUser = false;
        // as on a device: a call out of state reports an error instead of acting
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
                ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Two songs give next and previous something to wrap between; both are downloaded, in this
        // order, before any test opens the player.
        download("1004");
        download("1008");
    }

    /** The free song downloaded as the app does it: the purchase service, then the file saved. */
    private void download(String id) throws Exception {
        // The intent carries the item DetailTest.item builds for this music id. startService only
        // queues it, and DetailTest.runNextService() then runs it.
        Intent intent = new Intent(Screens.app(), FileDownloadServiceAUDIO.class);
        intent.putExtra("DOWNLOAD_BOOK_INFO", DetailTest.item(server, "music", id));
        Screens.app().startService(intent);
        DetailTest.runNextService();
        AudioDao dao = new AudioDao(DatabaseHelper.getInstance(Screens.app()));
        // Waits up to 15 s for the DAO to report the id downloaded, because saving can finish
        // after runNextService returns. The media info is registered only after that wait, for the
        // path the file was saved under.
        Screens.waitFor(() -> dao.isDownloaded(id), 15000);
        // the saved file, as the device's player would open it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.getSdcardPath(Screens.app()) + "/song_" + id + ".mp3"),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    /** The player as the shelf opens it on its first row; its SongService started as the system would. */
    private void openPlayer() throws Exception {
        // Index 0 of getPurchasedOrDownloaded() is the row the extras below name, by
        // AUDIO_POSITION 0 and by its audioUniqIdx.
        first = new AudioDao(DatabaseHelper.getInstance(Screens.app())).getPurchasedOrDownloaded().get(0);
        Intent intent = new Intent(Screens.app(), AudioPlaybackActivity.class);
        intent.putExtra("AUDIO_FROM_LIBARAY", true);
        intent.putExtra("AUDIO_POSITION", 0);
        intent.putExtra("AUDIO_BOOK_ID", first.audioUniqIdx);
        player = Robolectric.buildActivity(AudioPlaybackActivity.class, intent).setup().get();
        // setup() only asks for SongService through startService; nothing runs the service until
        // startSongService does.
        startSongService();
    }

    /** Runs the SongService the app asked for, and lets ActivityManager report it running. */
    private void startSongService() throws Exception {
        // Takes the intent the activity queued; the assertion fails if some other service was
        // started first.
        Intent start = shadowOf(Screens.app()).getNextStartedService();
        assertEquals(SongService.class.getName(), start.getComponent().getClassName());
        // create() followed by startCommand(0, 1) is the order the system uses for a fresh start,
        // with flags 0 and start id 1.
        ServiceController<SongService> controller = Robolectric.buildService(SongService.class, start).create().startCommand(0, 1);
        service = controller.get();
        songService = controller;
        // The shadow ActivityManager reports no running services unless told to, so SongService is
        // listed by hand for any code that checks whether it is running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(Screens.app(), SongService.class);
        ActivityManager manager = (ActivityManager) Screens.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(running));
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** Lets the song play on for the given time, then waits for SongService's next progress tick. */
    private String playFor(long millis) throws Exception {
        // First advances the main looper clock by millis, so playback and the service's timers
        // move on. The label is then blanked, so the wait below can only end on a value written
        // after that, not the one already shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        final String before = text(R.id.currentTimeView);
        ((TextView) player.findViewById(R.id.currentTimeView)).setText("");
        // Up to 5 s for the next tick. The pause checks rely on the label being rewritten while
        // paused as well.
        Screens.waitFor(() -> !text(R.id.currentTimeView).isEmpty(), 5000);
        return text(R.id.currentTimeView);
    }

    private boolean shown(int id) {
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void playerListsDownloadedSongsPlaysShowsProgressAndSavesTheListeningDate() throws Exception {
        openPlayer();
        assertEquals(2, ((android.widget.ListView) player.findViewById(R.id.playListView)).getAdapter().getCount());
        assertEquals(first.audioTitle + " (" + first.artist + ")", text(R.id.songInfoView));
        // With the 200 000 ms duration from download: 50 s played shows 00:50, the total reads
        // 03:20, and the seek bar is at 50 / 200 = 25 percent.
        assertEquals("00:50", playFor(50000));
        assertEquals("03:20", text(R.id.totalTimeView));
        assertEquals(25, ((SeekBar) player.findViewById(R.id.seekBar)).getProgress());

        AudioDao dao = new AudioDao(DatabaseHelper.getInstance(Screens.app()));
        // Backdates the row so the check below can see onBackPressed write a new listening date;
        // the row is still first in getPurchasedOrDownloaded() afterwards.
        dao.updateDate(first.audioUniqIdx, "2000-01-01 00:00:00.0");
        player.onBackPressed();
        assertEquals(first.audioUniqIdx, dao.getPurchasedOrDownloaded().get(0).audioUniqIdx);
        assertNotEquals("2000-01-01 00:00:00.0", dao.getPurchasedOrDownloaded().get(0).date);
    }

    @Test
    public void pauseResumesNextAndPreviousWrapAndSeekGoesByPercent() throws Exception {
        openPlayer();
        // The playlist was built when the player opened, so index 1 is the song that next moves
        // to.
        String second = PlayerConstants.playlist.get(1).getTitle();
        playFor(10000);
        player.findViewById(R.id.pauseLayout).performClick();
        Screens.waitFor(() -> shown(R.id.playLayout), 5000);
        // playFor(0) only waits for a tick, so paused is the position at the moment of pausing.
        // Ten more seconds must leave it unchanged; after play is pressed, ten seconds must change
        // it.
        String paused = playFor(0);
        assertEquals(paused, playFor(10000));
        player.findViewById(R.id.playLayout).performClick();
        Screens.waitFor(() -> shown(R.id.pauseLayout), 5000);
        assertNotEquals(paused, playFor(10000));

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // The drag is replayed through the listener the activity set: start, move to 50, stop. 50
        // percent of 200 s is 100 s, so one more second of play reads 01:41.
        seekBar.setProgress(50);
        drag.onStopTrackingTouch(seekBar);
        assertEquals("01:41", playFor(1000));

        // With two songs, next from the first goes to the second, and next again wraps to the
        // first. Previous from the first then wraps back to the second, which starts at 00:00.
        player.findViewById(R.id.nextLayout).performClick();
        Screens.waitFor(() -> text(R.id.songInfoView).startsWith(second), 5000);
        player.findViewById(R.id.nextLayout).performClick();
        Screens.waitFor(() -> text(R.id.songInfoView).startsWith(first.audioTitle), 5000);
        player.findViewById(R.id.previousLayout).performClick();
        Screens.waitFor(() -> text(R.id.songInfoView).startsWith(second), 5000);
        assertEquals("00:00", playFor(0));
        // each track change leaves one playback thread running, not one more
        Screens.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("PlaybackService")).count() == 1, 5000);
    }

    @Test
    public void notificationButtonsAndTheHeadsetReachThePlayer() throws Exception {
        openPlayer();
        // The notification is the service shadow's last foreground one. Applying its RemoteViews
        // to a FrameLayout gives real views whose clicks fire the PendingIntents they hold.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View buttons = notification.contentView.apply(Screens.app(), new FrameLayout(Screens.app()));
        // The expected notification text has a space before the closing bracket, unlike the
        // player's own title line.
        assertEquals(first.audioTitle + " (" + first.artist + " )",
                ((TextView) buttons.findViewById(R.id.tv_song_name)).getText().toString());
        buttons.findViewById(R.id.btn_notification_next).performClick();
        // Next is checked only by the title changing. Previous then returns to the first song, and
        // play/pause from the notification pauses, which brings up the play button.
        Screens.waitFor(() -> !text(R.id.songInfoView).startsWith(first.audioTitle), 5000);
        buttons.findViewById(R.id.btn_notification_previous).performClick();
        Screens.waitFor(() -> text(R.id.songInfoView).startsWith(first.audioTitle), 5000);
        buttons.findViewById(R.id.btn_notification_play_pause).performClick();
        Screens.waitFor(() -> shown(R.id.playLayout), 5000);

        // A headset hook press while paused resumes playback, so the pause button shows again.
        Intent headset = new Intent(Intent.ACTION_MEDIA_BUTTON);
        headset.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        Screens.app().sendBroadcast(headset);
        Screens.waitFor(() -> shown(R.id.pauseLayout), 5000);

        // Close stops SongService; the main looper is idled so the stop is recorded before it is
        // read.
        buttons.findViewById(R.id.btn_notification_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SongService.class.getName(), shadowOf(Screens.app()).getNextStoppedService().getComponent().getClassName());
        // the system destroys the stopped service; a call that rings afterwards reaches no player
        songService.destroy();
        // Cleared so tearDown does not destroy the service again. The ringing state change after
        // destroy has no assertion: the test passes if handling it throws nothing.
        songService = null;
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen's widget host: an update sent to the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds(provider) yields the ids createWidget registered for this provider,
            // and the per-id overload updates each of them.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void widgetShowsTheSongAndItsButtonsPlayPauseSkipAndOpenThePlayer() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(Screens.app());
        // The widget exists before the player opens, so the first update the player sends already
        // reaches it.
        int id = shadowOf(manager).createWidget(AudioOneCellWidget.class, R.layout.widget_layout);
        openPlayer();
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(first.audioTitle, ((TextView) widget.findViewById(R.id.title)).getText().toString());
        assertEquals(first.artist, ((TextView) widget.findViewById(R.id.artist)).getText().toString());

        // The first click uses the view fetched before any button press. Each later click fetches
        // getViewFor(id) again, so it acts on the views from the latest update.
        widget.findViewById(R.id.pauseLayout).performClick();
        Screens.waitFor(() -> shown(R.id.playLayout), 5000);
        shadowOf(manager).getViewFor(id).findViewById(R.id.playLayout).performClick();
        Screens.waitFor(() -> shown(R.id.pauseLayout), 5000);
        shadowOf(manager).getViewFor(id).findViewById(R.id.nextLayout).performClick();
        Screens.waitFor(() -> !((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.title)).getText().toString()
                .equals(first.audioTitle), 5000);
        // albumArtist opens the player; idle() lets the click's PendingIntent run before the
        // started activity is read.
        shadowOf(manager).getViewFor(id).findViewById(R.id.albumArtist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioPlaybackActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
