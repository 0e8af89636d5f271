/*
 * Robolectric tests for the talent side of Main: its home tab, the see-all list, the channel
 * screen and the talent detail screen, all fed by a StandInServer. setUp points each talent link
 * preference and the two store-tab links at a server endpoint of the same name, marks the app
 * signed in, and binds this device's id to a server account. Each test opens a screen through the
 * Screens helpers and polls with waitFor until an asynchronous load shows in the views. It then
 * checks the intents started, rows in the local DAOs, sync flags in preferences and the calls the
 * server recorded. Tests that re-point a link or change the server's data do so before opening the
 * screen that reads it.
 */
package com.bit.thansin.talentzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bit.thansin.ChannelActivity;
import com.bit.thansin.Main;
import com.bit.thansin.R;
import com.bit.thansin.Screens;
import com.bit.thansin.SeeAllTalentMusic;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.db.HomeGroupDao;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.db.TalentGroupDao;
import com.bit.thansin.db.TalentZoneSliderDAO;
import com.bit.thansin.fragments.DetailActivity;
import com.bit.thansin.fragments.FragmentHomeScreen;
import com.bit.thansin.objects.HomeGroupObj;
import com.bit.thansin.services.FileDownloadService;
import com.bit.thansin.services.FileDownloadServiceVideo;
import com.bit.thansin.talentzonedetail.TalentZoneDetailActivity;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** G1 talent home, G2 see-all, G3 channel, G4 talent detail. */
@RunWith(RobolectricTestRunner.class)
public class TalentZoneTest {

    /**
     * The endpoints every test talks to; set anew in setUp, and tests register further endpoints
     * or edit its data before opening a screen.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        // Each name is both the preference key the app reads a link from and the server endpoint
        // it maps to through server.link. The two store-tab keys are listed because Main also
        // starts the store tab, whose sync runs beside the talent tab's (see
        // eachTabKeepsItsOwnCache).
        String[] keys = {Constants.talentZoneSliderLink, Constants.talentZoneItemsLink, Constants.talentZoneSeeAll,
                Constants.talentZoneDetailLink, Constants.talentZoneLikeLink, Constants.talentZoneCommentLink,
                Constants.issueDetail, "slider_link", "home_items_link"};
        for (String key : keys) {
            Screens.prefs().edit().putString(key, server.link(key)).commit();
        }
        // Sign-in preferences the app reads at start; the same email string is used on the next
        // lines to fetch the server account bound to this device.
        Screens.prefs().edit().putBoolean("LOGIN_COMPLETED", true).putBoolean("isLanguageCheck", true)
                .putInt("LOGIN_IN_TYPE", 2).putString("WUNZINN_ACC_EMAIL", "mya@example.com").commit();
        // The device signed in as this account (the talent requests name the account by its device).
        server.accounts.devices.put(Util.getUdid(Screens.app()), server.accounts.account("mya@example.com"));
    }

    /**
     * Every poll in this class shares the limit 15000 given to Screens.waitFor, three times the
     * 5000 given to nextStarted for started intents.
     */
    private static void waitFor(Callable<Boolean> c) throws Exception {
        Screens.waitFor(c, 15000);
    }

    /**
     * The cast gives access to getDatabaseHelper, so the DAOs in the tests read the same database
     * the screens write to.
     */
    private static ThanSinApplication app() {
        return (ThanSinApplication) Screens.app();
    }

    /**
     * Returns null until Main's fragment manager holds a TalentZoneFragment; groupsShown treats
     * that as not ready yet rather than failing.
     */
    private TalentZoneFragment talentTab(Main main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TalentZoneFragment) {
                return (TalentZoneFragment) f;
            }
        }
        return null;
    }

    /**
     * setup() runs create, start and resume on a new Main on each call, so every call starts the
     * tabs' syncs again; eachTabKeepsItsOwnCache relies on this to sync three times with different
     * links.
     */
    private Main openMain() throws Exception {
        return groupsShown(Robolectric.buildActivity(Main.class).setup().get());
    }

    /**
     * Ready means the talent fragment exists, has its view, and its group container holds exactly
     * 2 rows, the number of talent groups the server serves (the first test also finds 2 in
     * TalentGroupDao). A screen showing more or fewer groups times out here. Returns main so calls
     * can be chained.
     */
    private Main groupsShown(final Main main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TalentZoneFragment tab = talentTab(main);
                // getView() is null before the fragment's view is created, so it is checked before
                // the container lookup.
                return tab != null && tab.getView() != null
                        && ((LinearLayout) tab.getView().findViewById(R.id.tp_group_container)).getChildCount() == 2;
            }
        });
        return main;
    }

    /**
     * Checks both the views and the local tables, then that see-all, a video row and a channel row
     * each start their activity with the right extras.
     */
    @Test
    public void talentHomeShowsItsGroupsAndOpensSeeAllDetailAndChannel() throws Exception {
        Main main = openMain();
        LinearLayout groups = (LinearLayout) talentTab(main).getView().findViewById(R.id.tp_group_container);
        // Child 0 is the covers group; its title, see-all link and video list are all reached
        // through this row.
        View covers = groups.getChildAt(0);
        assertEquals("New Covers", ((TextView) covers.findViewById(R.id.group_text)).getText().toString());
        assertEquals(2, new TalentGroupDao(app().getDatabaseHelper()).getAll().size());
        // The flag is read with default true, so an absent flag counts as not yet synced; the
        // slider table is read only after the slider sync has cleared it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Screens.prefs().getBoolean("SYNC_TALENT_SLIDER", true);
            }
        });
        assertEquals("Cover of the week", new TalentZoneSliderDAO(app().getDatabaseHelper()).getAll().get(0).getName());

        // Screens.nextStarted waits up to 5000 for the next started intent. Reading the group
        // index with default 0 makes a missing extra fail the check against 11.
        covers.findViewById(R.id.see_all_text).performClick();
        Intent seeAll = Screens.nextStarted(5000);
        assertEquals(SeeAllTalentMusic.class.getName(), seeAll.getComponent().getClassName());
        assertEquals(11, seeAll.getIntExtra(Constants.talentGroupIdx, 0));

        AdapterView<?> videos = (AdapterView<?>) covers.findViewById(R.id.hamListView);
        // performItemClick needs a row view, so the adapter builds row 0 without a recycled view;
        // position 0 must open issue 3001.
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        Intent detail = Screens.nextStarted(5000);
        assertEquals(TalentZoneDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", detail.getStringExtra("ISSUE_ID"));

        // The second group lists channels; clicking position 1 must pass that channel's id and its
        // name to ChannelActivity.
        AdapterView<?> channels = (AdapterView<?>) groups.getChildAt(1).findViewById(R.id.hamListView);
        channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 0);
        Intent channel = Screens.nextStarted(5000);
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("402", channel.getStringExtra("ISSUE_ID"));
        assertEquals("Mandalay Strings", channel.getStringExtra("CHANNEL_NAME"));
    }

    /**
     * Runs Main three times: with the store sync failing, with the talent items link failing, and
     * with a slider endpoint that serves no slides. Each tab must keep or replace only its own
     * cached rows.
     */
    @Test
    public void eachTabKeepsItsOwnCache() throws Exception {
        // A store-tab group saved before any sync, with index 99 so it can be picked out after the
        // store sync fails.
        HomeGroupObj storeGroup = new HomeGroupObj();
        storeGroup.setIdx(99);
        storeGroup.setGroupName("Kept store group");
        storeGroup.setActive(1);
        new HomeGroupDao(app().getDatabaseHelper()).saveGroup(storeGroup);
        // The store tab's sync fails here; its cached group must survive the talent tab's sync.
        Screens.prefs().edit().putString("home_items_link", server.base() + "/missing").commit();
        openMain();
        boolean kept = false;
        // kept becomes true if any stored store group has index 99; the order of the groups does
        // not matter.
        for (HomeGroupObj g : new HomeGroupDao(app().getDatabaseHelper()).getGroups()) {
            kept |= g.getIdx() == 99;
        }
        assertTrue(kept);
        // The talent tab synced and cleared its own flag; the store's failed sync still wants a retry.
        assertEquals(false, Screens.prefs().getBoolean("SYNC_TALENT_HOME", true));
        assertEquals(true, Screens.prefs().getBoolean("SYNC_HOME", false));

        // Offline next time: the talent tab shows its cached groups.
        Screens.prefs().edit().putString(Constants.talentZoneItemsLink, server.base() + "/missing").commit();
        // openMain still waits for 2 talent group rows, so this run passes only if the tab shows
        // its cached groups while the items link fails.
        openMain();

        // The server has withdrawn its slide: the next sync drops it from the cache.
        Screens.repliesHandled();
        server.register("talent_slides_withdrawn", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Call call) {
                // A successful result whose slides array is empty, not a failed call.
                return "{\"result\": 1, \"slides\": []}";
            }
        });
        Screens.prefs().edit().putString(Constants.talentZoneSliderLink, server.link("talent_slides_withdrawn")).commit();
        openMain();
        Screens.repliesHandled();
        // An empty table shows that an empty but successful reply replaces the cached slides
        // instead of leaving the old ones.
        assertTrue(new TalentZoneSliderDAO(app().getDatabaseHelper()).getAll().isEmpty());
    }

    /**
     * Main's state is saved and its activity destroyed, the pages' static instance fields are
     * cleared as in a new process, and a new Main built from the saved bundle must show the talent
     * groups again.
     */
    @Test
    public void bothTabsComeBackInANewProcess() throws Exception {
        ActivityController<Main> before = Robolectric.buildActivity(Main.class).setup();
        groupsShown(before.get());
        Bundle state = new Bundle();
        // saveInstanceState runs first so the bundle holds the fragments' state before the
        // activity is torn down.
        before.saveInstanceState(state).pause().stop().destroy();
        // a new process: no page made by newInstance yet, the framework restores both pages from the state
        for (Class<?> page : new Class<?>[] {TalentZoneFragment.class, FragmentHomeScreen.class}) {
            // Both classes must have a static field named instance; otherwise getDeclaredField
            // throws NoSuchFieldException and the test fails. set(null, null) clears it because
            // the field is static.
            Field instance = page.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // setup(state) hands the bundle to onCreate and onRestoreInstanceState, so the pages come
        // back only from saved state.
        groupsShown(Robolectric.buildActivity(Main.class).setup(state).get());
    }

    /**
     * Group 11 gets two more items on the server, so the see-all list spans pages: the first load
     * shows 5 rows, the next page adds one to make 6, and a further pull asks for one more page
     * that adds nothing.
     */
    @Test
    public void seeAllPagesByPullAndOpensAVideo() throws Exception {
        // The loop keeps the last group with id 11; if there is none, items stays null and
        // items.add throws before the try block.
        JsonArray items = null;
        for (com.google.gson.JsonObject g : server.talent.groups) {
            if (g.get("group_id").getAsInt() == 11) {
                items = g.getAsJsonArray("items");
            }
        }
        items.add("401");
        items.add("402");
        try {
            // Opens see-all for group 11 with group type 7.
            Intent intent = new Intent(Screens.app(), SeeAllTalentMusic.class)
                    .putExtra(Constants.talentGroupIdx, 11).putExtra("TALENT_GROUP_TYPE", 7);
            final SeeAllTalentMusic screen = (SeeAllTalentMusic) Screens.open(intent);
            final ListView list = (ListView) screen.findViewById(R.id.see_all_list);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getAdapter().getCount() == 5;
                }
            });
            // Calling onRefresh directly asks for the next page; waiting for 6 rows means that
            // page added exactly one.
            screen.onRefresh(null);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getAdapter().getCount() == 6;
                }
            });
            // Past the last page nothing is added and what was shown stays.
            Screens.pull(screen, R.id.swipe_refresh_layout);
            // Exactly one request reached the see-all path ending in /3, and the list still holds
            // 6 rows, so an empty page neither clears nor repeats rows.
            assertEquals(1, server.callsTo(Constants.talentZoneSeeAll + "/3").size());
            assertEquals(6, list.getAdapter().getCount());

            // Row 1 is the second item and must open issue 3002.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
            Intent detail = Screens.nextStarted(5000);
            assertEquals(TalentZoneDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("3002", detail.getStringExtra("ISSUE_ID"));
        } finally {
            // Removes the two entries added above, from the end, even when an assertion fails, so
            // group 11 on the server is back as it was.
            items.remove(items.size() - 1);
            items.remove(items.size() - 1);
        }
    }

    /**
     * Channel 402 serves two videos; binding the second into a holder and clicking it must open
     * issue 3004.
     */
    @Test
    public void channelListsItsVideosAndOpensOne() throws Exception {
        Intent intent = new Intent(Screens.app(), ChannelActivity.class).putExtra("ISSUE_ID", "402")
                .putExtra("CHANNEL_NAME", "Mandalay Strings");
        ChannelActivity screen = (ChannelActivity) Screens.open(intent);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.channel_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // A holder of view type 0 is created and bound by hand rather than taken from laid-out
        // children; the raw Adapter cast lets onBindViewHolder accept it. The click reaches
        // whatever listener the bind set on itemView.
        RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(row, 1);
        row.itemView.performClick();
        Intent detail = Screens.nextStarted(5000);
        assertEquals(TalentZoneDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3004", detail.getStringExtra("ISSUE_ID"));
    }

    /** True while the view shows the picture the stand-in serves for every image (1 x 1 pixels). */
    private static boolean showsPicture(ImageView view) {
        // Any bitmap of another width, or a drawable that is not a BitmapDrawable, counts as no
        // picture.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 1;
    }

    /** Waits until the view shows that picture; Picasso hands pictures over in batches 200 ms apart, so time moves on meanwhile. */
    private static void waitForPicture(final ImageView view) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the paused main looper on by 20 ms, so one 200 ms batch is
                // delivered after about ten polls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return showsPicture(view);
            }
        });
    }

    /**
     * Both lists reuse row views: a row bound first to an item with a thumb and then rebound to
     * one without must not keep the old picture, in see-all and in the channel list.
     */
    @Test
    public void aRowWithoutAThumbShowsNoPictureOfTheRowBefore() throws Exception {
        // URL of the picture file the server serves; it goes into the first item of each list.
        final String png = server.file("cover.png");
        server.register("no_thumb", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Call call) {
                // One reply serves both screens: lists for see-all and video for the channel. The
                // second item has an empty thumb in lists and no thumb key at all in video, so
                // both cases are covered.
                return "{\"result\":1,\"lists\":[{\"issue_id\":\"3001\",\"thumb\":\"" + png + "\"},"
                        + "{\"issue_id\":\"3002\",\"thumb\":\"\"}],\"video\":[{\"music_uniq_idx\":\"3001\",\"thumb\":\""
                        + png + "\"},{\"music_uniq_idx\":\"3002\"}]}";
            }
        });
        // Both the see-all and the detail link point at this endpoint; the channel screen opened
        // below reads the video array through it.
        Screens.prefs().edit().putString(Constants.talentZoneSeeAll, server.link("no_thumb"))
                .putString(Constants.talentZoneDetailLink, server.link("no_thumb")).commit();

        // The endpoint ignores the request, so no group extras are needed here.
        SeeAllTalentMusic seeAll = (SeeAllTalentMusic) Screens.open(new Intent(Screens.app(), SeeAllTalentMusic.class));
        final ListView list = (ListView) seeAll.findViewById(R.id.see_all_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        final ImageView image = (ImageView) row.findViewById(R.id.zone_see_all_item_image);
        waitForPicture(image);
        // Passing row as the recycled view makes the adapter rebind row 0's views to item 1, whose
        // thumb is empty; the image must end with no drawable at all.
        list.getAdapter().getView(1, row, list);
        assertEquals(null, image.getDrawable());

        ChannelActivity channel = (ChannelActivity) Screens.open(new Intent(Screens.app(), ChannelActivity.class));
        final RecyclerView videos = (RecyclerView) channel.findViewById(R.id.channel_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return videos.getAdapter().getItemCount() == 2;
            }
        });
        RecyclerView.ViewHolder holder = videos.getAdapter().onCreateViewHolder(videos, 0);
        ((RecyclerView.Adapter) videos.getAdapter()).onBindViewHolder(holder, 0);
        final ImageView thumb = (ImageView) holder.itemView.findViewById(R.id.description);
        waitForPicture(thumb);
        ((RecyclerView.Adapter) videos.getAdapter()).onBindViewHolder(holder, 1);
        assertFalse(showsPicture(thumb));
    }

    /**
     * Waits until the title text contains "(" as the loaded titles here do, so the screen has its
     * data; a loaded title without one would time out.
     */
    private TalentZoneDetailActivity openDetail(String id) throws Exception {
        Intent intent = new Intent(Screens.app(), TalentZoneDetailActivity.class).putExtra("ISSUE_ID", id);
        final TalentZoneDetailActivity screen = (TalentZoneDetailActivity) Screens.open(intent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View title = screen.findViewById(R.id.title);
                return title != null && ((TextView) title).getText().toString().contains("(");
            }
        });
        return screen;
    }

    /**
     * Fails with a cast or null error if the id is not a TextView on this screen.
     */
    private static String text(TalentZoneDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Binds a fresh holder on each call, so the text comes from the adapter's data at that
     * position, not from a row already shown.
     */
    private static String comment(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.contentTextView)).getText().toString();
    }

    /**
     * Walks the detail screen for issue 3001: its header, like, comment, playback, the link to the
     * original song and both downloads.
     */
    @Test
    public void talentDetailPlaysLikesCommentsAndDownloads() throws Exception {
        final TalentZoneDetailActivity screen = openDetail("3001");
        assertEquals(": Shwe Yin (cover)", text(screen, R.id.title));
        assertEquals(": Yangon Voices", text(screen, R.id.album_text));
        // Matched through the fragment list's toString, which names each fragment's class.
        assertTrue(screen.getSupportFragmentManager().getFragments().toString().contains("VideoFragment"));

        screen.findViewById(R.id.like_layout).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen, R.id.like_count_text).equals("1");
            }
        });
        // The server recorded one like for 3001, so the count shown is not only local.
        assertTrue(server.talent.likes.get("3001").size() == 1);

        final RecyclerView comments = (RecyclerView) screen.findViewById(R.id.comment_list);
        ((EditText) screen.findViewById(R.id.comment_input)).setText("Sing another!");
        // The list then has 2 items, one already served and the new one, and the new comment sits
        // at position 0.
        screen.findViewById(R.id.send_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("Sing another!", comment(comments, 0));

        // Without media info for this URL the shadow player has nothing to prepare; 60000 is the
        // duration and 0 the preparation delay, so it prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.file("audio_3001.mp3")), new MediaInfo(60000, 0));
        screen.findViewById(R.id.expand_layout).performClick();
        // Runs the main looper's queued tasks so playback starts and the label changes to Stop.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stop", text(screen, R.id.play_text));

        screen.findViewById(R.id.original_song_layout).performClick();
        // The original song opens in DetailActivity; this wait allows 10000, twice the usual.
        Intent original = Screens.nextStarted(10000);
        assertEquals(DetailActivity.class.getName(), original.getComponent().getClassName());

        screen.findViewById(R.id.download_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records a started service without running it, so the intent is taken from
        // the queue: the audio download goes to FileDownloadServiceVideo with the audio file's URL
        // as sampleLink.
        Intent audio = shadowOf(Screens.app()).getNextStartedService();
        assertEquals(FileDownloadServiceVideo.class.getName(), audio.getComponent().getClassName());
        assertEquals(server.file("audio_3001.mp3"),
                ((AudioEntity) audio.getSerializableExtra("DOWNLOAD_BOOK_INFO")).sampleLink);

        screen.findViewById(R.id.download_service_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent video = shadowOf(Screens.app()).getNextStartedService();
        // The video download goes to FileDownloadService.
        assertEquals(FileDownloadService.class.getName(), video.getComponent().getClassName());
        // The test builds the service from the recorded intent and calls startCommand with flags 0
        // and start id 1 so the download actually runs.
        Robolectric.buildService(FileDownloadService.class, video).create().startCommand(0, 1);
        // The expected file name is the title followed by the issue id and .mp4, in the folder
        // from DESTINATION_PATH; length is 0 until the file exists and has data.
        final File mp4 = new File(video.getStringExtra("DESTINATION_PATH"), "Shwe Yin (cover)3001.mp4");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mp4.length() > 0;
            }
        });
    }

    /**
     * Issue 3002 starts with no likes and no comments: a like then an unlike ends at 0 on the
     * server, two comments show newest first, and a new detail screen shows the same.
     */
    @Test
    public void likeTogglesAndANewCommentComesFirstAfterReopening() throws Exception {
        final TalentZoneDetailActivity screen = openDetail("3002");
        screen.findViewById(R.id.like_layout).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen, R.id.like_count_text).equals("1");
            }
        });
        // The like icon toggles as well as the layout, so this second click takes the count back
        // to 0.
        screen.findViewById(R.id.like_icon).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen, R.id.like_count_text).equals("0");
            }
        });
        assertTrue(server.talent.likes.get("3002").isEmpty());

        ((EditText) screen.findViewById(R.id.comment_input)).setText("First");
        screen.findViewById(R.id.send_btn).performClick();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.comment_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check lets the poll run while the list has no adapter yet, before any
                // comment exists.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
        ((EditText) screen.findViewById(R.id.comment_input)).setText("Second");
        screen.findViewById(R.id.send_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // Second was sent last and is at position 0, so newer comments come first.
        assertEquals("Second", comment(list, 0));

        // A new screen for 3002 must show the newest comment first and no like, so both states
        // outlast the screen that made them.
        TalentZoneDetailActivity again = openDetail("3002");
        RecyclerView reopened = (RecyclerView) again.findViewById(R.id.comment_list);
        assertEquals("Second", comment(reopened, 0));
        assertEquals("0", text(again, R.id.like_count_text));
    }
}
