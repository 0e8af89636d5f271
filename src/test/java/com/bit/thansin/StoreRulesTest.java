/*
 * Exercises the store screens against a server whose config the app has already fetched. Tests
 * open screens through Screens or Robolectric and wait on the server's recorded calls or on view
 * state, not on fixed sleeps, before asserting. StoreTest supplies the row waits, the search-view
 * lookup, the started-intent checks and the teardown. Shared state between tests is the server,
 * the prefs and the thansin.db database, which some tests delete or rebuild.
 */
package com.bit.thansin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bit.thansin.adapter.MyAccountFragmentAdapter;
import com.bit.thansin.adapter.MyBookShelfFragmentAdapter;
import com.bit.thansin.db.AudioPublisherDao;
import com.bit.thansin.db.CharacterDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.db.LatestAudioDao;
import com.bit.thansin.fragments.addon.AudioHome;
import com.bit.thansin.fragments.addon.SeeAllAlbumAudio;
import com.bit.thansin.fragments.addon.SeeAllAudio;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.objects.AudioItemObj;
import com.bit.thansin.objects.AudioPublisherObj;
import com.bit.thansin.util.SuggestionProvider;
import com.daimajia.slider.library.SliderLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The rules C1-C9 rest on: paging, empty results, search, the DB caches, Main's drawer and keys. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // configured() ensures every screen's links already point at the server before any test
        // opens one.
        server = Screens.configured();
    }

    @After
    public void tearDown() {
        // Reuses StoreTest's teardown so both classes undo the same state between tests.
        new StoreTest().tearDown();
    }

    /**
     * Waits until exactly n calls have reached key; once the count passes n it can never match, so
     * the wait times out.
     */
    private void calls(final String key, final int n) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.callsTo(key).size() == n;
            }
        }, 10000);
    }

    @Test
    public void pagesStopAtTheEndAndEmptyListsShowTheServersMessage() throws Exception {
        SeeAllAudio songs = (SeeAllAudio) Screens.open(new Intent(Screens.app(), SeeAllAudio.class)
                .putExtra("AUDIO_GROUP_ID", 1).putExtra("AUDIO_GROUP_TYPE", 1));
        ListView list = (ListView) songs.findViewById(R.id.listView);
        // The first page gives 5 rows; the direct onRefresh (with no spinner) loads the next page,
        // making 6.
        StoreTest.rows(list, 5);
        songs.onRefresh(null);
        StoreTest.rows(list, 6);
        // The third request asks for the page after the last one, which adds nothing.
        Screens.pull(songs, R.id.refreshLayout);
        // past the end: the rows stay and the next pull asks for the same page again
        Screens.pull(songs, R.id.refreshLayout);
        // Four calls: the open, the direct refresh and the two pulls; the fourth call's key ending
        // in /3 shows the page number did not advance after the empty page.
        calls("see_all_link", 4);
        assertEquals("see_all_link/3", server.callsTo("see_all_link").get(3).key);
        // Still 6 rows: the empty pages neither added nor removed any.
        assertEquals(6, list.getAdapter().getCount());

        // A category for which the server returns nothing, so the screen shows the server's
        // message instead of rows.
        SeeAllAudio none = (SeeAllAudio) Screens.open(new Intent(Screens.app(), SeeAllAudio.class)
                .putExtra("MUSIC_TYPE", 3).putExtra("CATEGORY_ISSUE_ID", 99));
        final TextView empty = (TextView) none.findViewById(R.id.empty);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getText().toString().equals("No songs here yet.");
            }
        }, 10000);
        // The text alone is not enough; the view must also be shown.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    @Config(shadows = StoreTest.SystemSearch.class)
    public void seeAllSearchRestartsWithTheQueryAndTellsWhenNothingMatches() throws Exception {
        // Registers the suggestion provider so the submitted query can be saved and checked as a
        // recent suggestion.
        Robolectric.setupContentProvider(SuggestionProvider.class, "com.bit.thansin.util.SuggestionProvider");
        // opened from another app, then turned: the same screen again, with no Main over it
        ActivityController<SeeAllAlbumAudio> opened = Robolectric.buildActivity(SeeAllAlbumAudio.class, new Intent(
                Screens.app(), SeeAllAlbumAudio.class).putExtra("MUSIC_TYPE", 2).putExtra("FROM_OTHER_APP", true)).setup();
        // recreate turns the screen as a rotation would; the next assert checks this started
        // nothing.
        SeeAllAlbumAudio albums = opened.recreate().get();
        assertNull(shadowOf(Screens.app()).getNextStartedActivity());
        StoreTest.rows((ListView) albums.findViewById(R.id.allmvlistview), 3);
        // Submitting (second argument true) runs the screen's search handling.
        StoreTest.searchView(albums, R.id.action_search).setQuery("rainy", true);
        // The search starts a new SeeAllAlbumAudio, and the current screen finishes.
        Intent search = StoreTest.next(SeeAllAlbumAudio.class);
        assertTrue(albums.isFinishing());
        // the results replace it: Main opens when they close, not over them
        opened.pause().stop().destroy();
        assertNull(shadowOf(Screens.app()).getNextStartedActivity());
        // The flag is carried over so the results still act as opened from another app.
        assertTrue(search.getBooleanExtra("FROM_OTHER_APP", false));
        SeeAllAlbumAudio found = (SeeAllAlbumAudio) Screens.open(search);
        StoreTest.rows((ListView) found.findViewById(R.id.allmvlistview), 1);
        // Exactly one album matches the query.
        assertEquals("Rainy Season", found.getAlbums().get(0).getAlbumNameMm());
        // The query was stored in recent suggestions.
        StoreTest.waitForSuggestions("rainy;");

        // A search intent sent straight to SeeAllAudio with a query that matches nothing.
        SeeAllAudio nothing = (SeeAllAudio) Screens.open(new Intent(Intent.ACTION_SEARCH)
                .setClass(Screens.app(), SeeAllAudio.class).putExtra(SearchManager.QUERY, "zzz"));
        final TextView empty = (TextView) nothing.findViewById(R.id.empty);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getText().toString().equals("Nothing found for \"zzz\".");
            }
        }, 10000);
        // Call 1 is the second search, after the earlier "rainy" one, and its body carries the
        // query as keywords.
        assertEquals("zzz", server.callsTo("search_link").get(1).body.get("keywords").getAsString());
    }

    @Test
    public void eachSliderTypeOpensItsScreen() throws Exception {
        // Main is built so its home fragment loads the slider.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        SliderLayout slider = (SliderLayout) StoreTest.home(main).getView().findViewById(R.id.slider);
        // SYNC_SLIDER turning false is taken as the sign that the slider data has been synced.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Screens.prefs().getBoolean("SYNC_SLIDER", true);
            }
        }, 10000);
        // Auto-cycle is stopped so the position set below stays put for the click.
        slider.stopAutoCycle();
        String[] opened = new String[5];
        for (int i = 0; i < 5; i++) {
            // each click's screen is read from an empty queue of started screens
            while (shadowOf(Screens.app()).getNextStartedActivity() != null) {
            }
            // Moves to slide i without animation.
            slider.setCurrentPosition(i, false);
            slider.getCurrentSlider().getView().performClick();
            Intent intent = Screens.nextStarted(10000);
            Object detail = intent.getSerializableExtra("AUDIO_DETAIL_OBJ");
            // Each label is the audio title for a detail slide, otherwise the short class name
            // with MUSIC_TYPE and AUDIO_GROUP_ID appended, otherwise the data URI;
            // SeeAllAlbumAudio with MUSIC_TYPE 1 and no group id gives
            // ".fragments.addon.SeeAllAlbumAudio10".
            opened[i] = (detail != null ? ((AudioEntity) detail).audioTitle : intent.getComponent() != null
                    ? intent.getComponent().getShortClassName() + intent.getIntExtra("MUSIC_TYPE", 0)
                    + intent.getIntExtra("AUDIO_GROUP_ID", 0) : intent.getDataString());
        }
        // One label per slide, in slider order.
        assertEquals("[Shwe Yin, Golden Land, .fragments.addon.SeeAllAlbumAudio10, .fragments.addon.SeeAllAudio01, "
                + "https://thansin.example/promo]", java.util.Arrays.toString(opened));
    }

    @Test
    public void audioHomeShowsItsCacheAndSyncsOncePerSession() throws Exception {
        // The first open fetches from the server and fills the cache: 5 pinned rows and 3 latest.
        AudioHome first = (AudioHome) Screens.open(new Intent(Screens.app(), AudioHome.class));
        StoreTest.rows((ListView) first.findViewById(R.id.pinned_lv), 5);
        StoreTest.rows((android.widget.AdapterView<?>) first.findViewById(R.id.latest_list), 3);
        // A second open in the same session shows the 5 cached rows at once.
        AudioHome again = (AudioHome) Screens.open(new Intent(Screens.app(), AudioHome.class));
        assertEquals(5, ((ListView) again.findViewById(R.id.pinned_lv)).getAdapter().getCount());
        // After every reply is handled there is still one audio_publisher call, so the second open
        // did not sync.
        Screens.repliesHandled();
        assertEquals(1, server.callsTo("audio_publisher").size());
        // Starting Main again is followed by a second sync of both lists on the next AudioHome
        // open.
        Robolectric.buildActivity(Main.class).setup();
        Screens.open(new Intent(Screens.app(), AudioHome.class));
        calls("audio_publisher", 2);
        calls("audio_latest", 2);
    }

    @Test
    public void audioHomeTablesExistOnAFreshInstallAndAfterAnUpgrade() throws Exception {
        // Writes a version-9 database that holds only tbl_slider.
        Screens.app().deleteDatabase("thansin.db");
        SQLiteOpenHelper old = new SQLiteOpenHelper(Screens.app(), "thansin.db", null, 9) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE 'tbl_slider' ('idx' INTEGER NOT NULL, PRIMARY KEY ('idx'))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        old.getWritableDatabase();
        old.close();
        // Each helper in the array goes through the same checks: the character table, then saving
        // and reading back a latest audio and a publisher.
        for (DatabaseHelper helper : new DatabaseHelper[]{new DatabaseHelper(Screens.app()), freshInstall()}) {
            assertEquals(34, new CharacterDao(helper).getAll().size());
            AudioItemObj book = new AudioItemObj();
            book.setId("2003");
            book.setTitle("Monsoon Letters");
            book.setActive(1);
            new LatestAudioDao(helper).saveAudio(book);
            assertEquals("Monsoon Letters", new LatestAudioDao(helper).getLatestAudios().get(0).getTitle());
            AudioPublisherObj publisher = new AudioPublisherObj();
            publisher.setIdx("2");
            publisher.setGid("A21");
            publisher.setName("Bagan Books");
            new AudioPublisherDao(helper).save(publisher);
            assertEquals("A21", new AudioPublisherDao(helper).getAll().get(0).getGid());
            helper.close();
        }
    }

    /**
     * Deletes the database file and returns a helper that creates the database again when it is
     * first opened.
     */
    private static DatabaseHelper freshInstall() {
        Screens.app().deleteDatabase("thansin.db");
        return new DatabaseHelper(Screens.app());
    }

    /** Lets the drawer's slide run to its end (no frames are drawn here). */
    private static void settle(DrawerLayout layout) {
        // 700 ms of looper time lets the drawer's scheduled animation steps run; computeScroll
        // then applies the last scroll step, and the final idle runs whatever that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        layout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainDrawerRowsAndKeys() throws Exception {
        // The playlist extra makes Main start on the bookshelf pager adapter.
        Main main = Robolectric.buildActivity(Main.class, new Intent().putExtra("playlist", true)).setup().get();
        assertTrue(main.getViewPager().getAdapter() instanceof MyBookShelfFragmentAdapter);
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 1, 0);
        assertTrue(main.getViewPager().getAdapter() instanceof MyAccountFragmentAdapter);

        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.parent_layout);
        View drawer = main.findViewById(R.id.drawer_layout);
        // The menu key opens the drawer.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(layout);
        assertTrue(layout.isDrawerOpen(drawer));
        // Back with the drawer open closes the drawer instead of counting toward exit.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        settle(layout);
        assertFalse(layout.isDrawerOpen(drawer));

        // The exit check compares event times; this first back press only shows the toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(100000, 100000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertEquals("Press Back Again To Exit!", ShadowToast.getTextOfLatestToast());
        // 3000 ms after the first press is too late to exit; this press starts a new window
        // instead.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(103000, 103000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertFalse(main.isFinishing());
        // 1000 ms after the previous press falls within the window, so Main finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(104000, 104000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertTrue(main.isFinishing());
    }
}
