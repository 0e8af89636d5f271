/*
 * Robolectric tests for the store side of the app: the main screen's drawer and tabs, the store
 * home, the see-all lists, search with its saved queries, the audio-book home and search by
 * character. Each test opens a screen from a real Intent and waits for data from the StandInServer
 * that Screens.configured() prepares. It then clicks rows or buttons and checks the Intent of the
 * next screen through next(). Waits are polled through Screens.waitFor with a ten-second limit,
 * because replies arrive on the app's request queue and not inside the click.
 */
package com.bit.thansin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bit.thansin.adapter.HomeFragmentAdapter;
import com.bit.thansin.adapter.MyAccountFragmentAdapter;
import com.bit.thansin.adapter.MyBookShelfFragmentAdapter;
import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.fragments.DetailActivity;
import com.bit.thansin.fragments.FragmentHomeScreen;
import com.bit.thansin.fragments.addon.AudioDetail;
import com.bit.thansin.fragments.addon.AudioHome;
import com.bit.thansin.fragments.addon.SearchByCharacter;
import com.bit.thansin.fragments.addon.SeeAllAlbumAudio;
import com.bit.thansin.fragments.addon.SeeAllArtistAudio;
import com.bit.thansin.fragments.addon.SeeAllAudio;
import com.bit.thansin.fragments.addon.SeeAllGenresAudio;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.HorizontalListView;
import com.bit.thansin.util.LoginType;
import com.bit.thansin.util.SuggestionProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;

import standin.StandInServer;

/** Jobs C1-C9: Main, the Store home, the see-all screens, search, the audio-book home, search by character. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Set fresh before every test and used to register extra endpoints and build links to them.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.configured();
    }

    /** Replies still on their way must not reach the next test's screens. */
    @After
    public void tearDown() {
        ((ThanSinApplication) Screens.app()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            // Accepting every request makes cancelAll empty the whole shared queue, whichever
            // screen queued it.
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the view
     * has no such child.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows n rows. */
    static void rows(final android.widget.AdapterView<?> list, final int n) throws Exception {
        // The adapter null check is needed because lists get their adapter only once the first
        // reply arrives; a list that stops at a different count fails only when the wait runs out.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == n;
            }
        }, 10000);
    }

    /**
     * Takes the next started Intent and fails, printing the whole Intent, unless it targets
     * exactly that class; an implicit Intent with no component compares as null and so always
     * fails.
     */
    static Intent next(Class<?> screen) throws Exception {
        Intent intent = Screens.nextStarted(10000);
        assertEquals(intent.toString(), screen.getName(),
                intent.getComponent() == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Besides checking that DetailActivity was started, it reads the serialized AudioEntity the
     * row handed over.
     */
    static String detailTitle() throws Exception {
        return ((AudioEntity) next(DetailActivity.class).getSerializableExtra("AUDIO_DETAIL_OBJ")).audioTitle;
    }

    @Test
    public void c1MainShowsAccountTabsAndDrawerRows() throws Exception {
        // The login state must be written before the activity is built, since the drawer header
        // reads it when it is created.
        Screens.prefs().edit().putBoolean("LOGIN_COMPLETED", true).putInt("LOGIN_IN_TYPE", LoginType.EMAIL)
                .putString("WUNZINN_ACC_EMAIL", "mya@example.com").putString("REFER_CODE", "MYA42").commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // Position 0 of the drawer adapter is the account header, so the menu rows start at
        // position 1.
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("mya@example.com", text(header, R.id.account_primary_text));
        assertEquals("Member ID : MYA42", text(header, R.id.account_refer_code));
        assertEquals("Logout", text(header, R.id.auth_action_text));
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals("Store", tabs.getTabAt(0).getText().toString());
        assertEquals("Talent Zone", tabs.getTabAt(1).getText().toString());

        // Positions 1 to 3 swap the view pager's adapter in place, while 4 starts another activity
        // and 5 only shows a dialog.
        drawer.performItemClick(null, 1, 0);
        assertTrue(main.getViewPager().getAdapter() instanceof MyAccountFragmentAdapter);
        drawer.performItemClick(null, 2, 0);
        assertTrue(main.getViewPager().getAdapter() instanceof MyBookShelfFragmentAdapter);
        drawer.performItemClick(null, 3, 0);
        assertTrue(main.getViewPager().getAdapter() instanceof HomeFragmentAdapter);
        drawer.performItemClick(null, 4, 0);
        next(AppSetting.class);
        drawer.performItemClick(null, 5, 0);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version : 1.0", text(about.getWindow().getDecorView(), R.id.about_version_text));
        about.findViewById(R.id.about_check_update_text).performClick();
        assertEquals("Latest version!", ShadowToast.getTextOfLatestToast());

        header.findViewById(R.id.auth_action_text).performClick();
        // Confirming the logout dialog takes effect only after the main looper is idled, so the
        // header text is read afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Login", text(header, R.id.auth_action_text));
        header.findViewById(R.id.auth_action_text).performClick();
        // getIntExtra defaults to 0, so a missing from_screen extra fails the check against 3.
        assertEquals(3, next(ChooseLoginActivity.class).getIntExtra("from_screen", 0));
    }

    /**
     * Searches the fragments attached to the activity rather than the pager, and fails the test if
     * no store page has been attached yet.
     */
    static FragmentHomeScreen home(Main main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentHomeScreen) {
                return (FragmentHomeScreen) f;
            }
        }
        throw new AssertionError("no store page");
    }

    @Test
    public void c2StoreHomeSyncsAndOpensItsScreens() throws Exception {
        // the first group starts with a book, then its songs
        final String seeded = new HTTPPost().postJson(new JSONObject(), server.link("home_items_link"), Screens.app());
        // The endpoint serves the home reply already seeded on the server, changing only the first
        // issue of the first category, so one strip mixes a book with songs.
        server.register("home_items_with_a_book", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Call call) throws Exception {
                JSONObject reply = new JSONObject(seeded);
                reply.getJSONArray("categories").getJSONObject(0).getJSONArray("issues").getJSONObject(0).put("type", "book");
                return reply.toString();
            }
        });
        // The link is stored before Main is built so that the first home sync uses the new
        // endpoint.
        Screens.prefs().edit().putString("home_items_link", server.link("home_items_with_a_book")).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        final LinearLayout groups = (LinearLayout) home(main).getView().findViewById(R.id.layout_main_groups);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two groups on screen are not enough; the SYNC_SLIDER flag must also have been
                // cleared to false, with true as the default while it is unset.
                return groups.getChildCount() == 2 && !Screens.prefs().getBoolean("SYNC_SLIDER", true);
            }
        }, 10000);
        View songs = groups.getChildAt(0);
        assertEquals("New Songs", text(songs, R.id.txt_home_menu));
        assertEquals("Popular Albums", text(groups.getChildAt(1), R.id.txt_home_menu));

        songs.findViewById(R.id.txt_home_menu_see_all).performClick();
        // The see-all link of the first group hands over its group id, 1 here; 0 would mean the
        // extra is missing.
        assertEquals(1, next(SeeAllAudio.class).getIntExtra("AUDIO_GROUP_ID", 0));
        final HorizontalListView items = (HorizontalListView) songs.findViewById(R.id.layout_home_menu);
        // a drag to the left: the book's row leaves the strip and is not reused for a song
        int y = items.getHeight() / 2;
        // Down at x=300, move to x=0 after 50 ms and up at 1000 ms make a 300-pixel leftward drag
        // at mid-height, which scrolls the strip.
        items.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
        items.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 0, y, 0));
        items.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, y, 0));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the strip's last visible child shows that title, meaning the
                // scroll finished and the rows were rebound.
                return "Thingyan Moe".equals(text(items.getChildAt(items.getChildCount() - 1), R.id.text_find_title));
            }
        }, 10000);
        // Position 1 here is an adapter position, so the result does not depend on which rows are
        // on screen after the scroll.
        items.performItemClick(null, 1, 0);
        assertEquals("Nway Oo", detailTitle());
        // The store page's top horizontal menu is a separate list; its first entry opens the album
        // list.
        HorizontalListView menu = (HorizontalListView) home(main).getView().findViewById(R.id.horizontal_list_view);
        menu.performItemClick(null, 0, 0);
        next(SeeAllAlbumAudio.class);
    }

    @Test
    public void c3SeeAllSongsPagesAndOpensDetail() throws Exception {
        // Both extras are set to 1, matching the group id the store home sends for its first
        // group.
        Intent intent = new Intent(Screens.app(), SeeAllAudio.class).putExtra("AUDIO_GROUP_ID", 1).putExtra("AUDIO_GROUP_TYPE", 1);
        SeeAllAudio screen = (SeeAllAudio) Screens.open(intent);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        rows(list, 5);
        // A refresh with a null argument loads the next page, so the list grows from 5 rows to 6
        // and position 5 is the row that page added.
        screen.onRefresh(null);
        rows(list, 6);
        list.performItemClick(null, 5, 0);
        assertEquals("Thingyan Moe", detailTitle());
    }

    @Test
    public void c4SeeAllAlbumsOpenAlbumDetail() throws Exception {
        // Each see-all screen takes MUSIC_TYPE: 2 for albums here, 3 for artists and 1 for genres
        // below.
        Activity screen = Screens.open(new Intent(Screens.app(), SeeAllAlbumAudio.class).putExtra("MUSIC_TYPE", 2));
        ListView list = (ListView) screen.findViewById(R.id.allmvlistview);
        rows(list, 3);
        list.performItemClick(null, 1, 0);
        // An album row opens the same DetailActivity as a song and passes the entity with type
        // "album".
        AudioEntity album = (AudioEntity) next(DetailActivity.class).getSerializableExtra("AUDIO_DETAIL_OBJ");
        assertEquals("Rainy Season", album.audioTitle);
        assertEquals("album", album.type);
    }

    /** Opens the SeeAllAudio the category screen started and returns the titles it lists. */
    static String titles(Intent intent) throws Exception {
        // The Intent must target SeeAllAudio; any other screen fails at the cast in the loop.
        Activity songs = Screens.open(intent);
        final ListView list = (ListView) songs.findViewById(R.id.listView);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Unlike rows, this waits for any non-empty count, so the expected titles are
                // checked only after the first reply has arrived.
                return list.getAdapter().getCount() > 0;
            }
        }, 10000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The titles come from the activity's item list, indexed up to the adapter's count,
            // and each is followed by ';', so three songs give "a;b;c;" with a trailing separator.
            out.append(((SeeAllAudio) songs).getAudioItems().get(i).getTitle()).append(';');
        }
        return out.toString();
    }

    @Test
    public void c5ArtistOpensTheArtistsSongs() throws Exception {
        Activity screen = Screens.open(new Intent(Screens.app(), SeeAllArtistAudio.class).putExtra("MUSIC_TYPE", 3));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        rows(list, 3);
        list.performItemClick(null, 1, 0);
        // Opening the second artist starts SeeAllAudio, and the three titles it lists are checked
        // in server order.
        assertEquals("Mo Kaung Kin;Pan Khin;Inle Breeze;", titles(next(SeeAllAudio.class)));
    }

    @Test
    public void c6GenreOpensTheGenresSongs() throws Exception {
        Activity screen = Screens.open(new Intent(Screens.app(), SeeAllGenresAudio.class).putExtra("MUSIC_TYPE", 1));
        ListView list = (ListView) screen.findViewById(R.id.lv);
        rows(list, 3);
        list.performItemClick(null, 1, 0);
        assertEquals("Mo Kaung Kin;Pan Khin;Yangon Night;", titles(next(SeeAllAudio.class)));
    }

    /**
     * The system's search service: the searchable configuration an activity declares in the manifest
     * (Robolectric's SearchManager answers none).
     */
    @Implements(SearchManager.class)
    public static class SystemSearch {
        /**
         * Reads the activity's manifest meta-data with GET_META_DATA, takes the XML resource id
         * stored under android.app.searchable, and has the platform's private static
         * SearchableInfo parser build the info from that XML, so a SearchView gets the real
         * configuration.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            Context app = Screens.app();
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
            Method parse = SearchableInfo.class.getDeclaredMethod("getActivityMetaData",
                    Context.class, XmlPullParser.class, ComponentName.class);
            // The parser is not public, so reflection must open it before the call; invoke's null
            // receiver works because the method is static.
            parse.setAccessible(true);
            return (SearchableInfo) parse.invoke(null, app,
                    app.getResources().getXml(info.metaData.getInt("android.app.searchable")), component);
        }
    }

    /** The SearchView of a screen's action bar. */
    static SearchView searchView(Activity screen, int item) {
        // The SearchView is the action view of a toolbar menu item, so the menu must already be
        // inflated or findItem returns null.
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        return (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(item));
    }

    /** The recent queries SuggestionProvider keeps. */
    static String suggestions() {
        // Reads the whole suggestions table with no filter or order and joins the query column,
        // each followed by ';'; an empty table gives "".
        Cursor c = Screens.app().getContentResolver().query(
                Uri.parse("content://com.bit.thansin.util.SuggestionProvider/suggestions"), null, null, null, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            out.append(c.getString(c.getColumnIndex("query"))).append(';');
        }
        // The cursor is closed here, after the loop, so each poll in waitForSuggestions leaves no
        // cursor open.
        c.close();
        return out.toString();
    }

    static void waitForSuggestions(final String expected) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The string must match exactly, so a duplicate or extra saved query keeps the
                // wait going until it times out.
                return suggestions().equals(expected);
            }
        }, 10000);
    }

    @Test
    @Config(shadows = SystemSearch.class)
    public void c7SearchFromMainShowsResultsAndKeepsTheQuery() throws Exception {
        // The provider is registered under its authority before Main is built, so the query the
        // search saves and the clear below both reach it.
        Robolectric.setupContentProvider(SuggestionProvider.class, "com.bit.thansin.util.SuggestionProvider");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Idling the looper lets the options menu be created, so the search item exists before
        // searchView looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        // With submit set to true, setQuery fires the search Intent at once, with no key event.
        searchView(main, R.id.menu_search).setQuery("golden", true);
        Intent search = next(SeeAllAudio.class);
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("Shwe Yin;Nway Oo;Yangon Night;", titles(search));
        waitForSuggestions("golden;");
        // The clear menu item empties the saved queries, which is why the next read gives "".
        shadowOf(main).clickMenuItem(R.id.menu_clear);
        assertEquals("", suggestions());
    }

    @Test
    public void c8AudioHomeListsPublishersAndLatestBooks() throws Exception {
        AudioHome screen = (AudioHome) Screens.open(new Intent(Screens.app(), AudioHome.class));
        ListView publishers = (ListView) screen.findViewById(R.id.pinned_lv);
        // header + two letter sections with one publisher each
        rows(publishers, 5);
        HorizontalListView latest = (HorizontalListView) screen.findViewById(R.id.latest_list);
        rows(latest, 3);
        latest.performItemClick(null, 0, 0);
        AudioEntity book = (AudioEntity) next(AudioDetail.class).getSerializableExtra("AUDIO_DETAIL_OBJ");
        assertEquals("Monsoon Letters", book.audioTitle);

        screen.findViewById(R.id.see_all).performClick();
        // See all lists every latest book, while the free entry narrows the same screen to one
        // title.
        assertEquals("The River Road;Old Mandalay;Monsoon Letters;", titles(next(SeeAllAudio.class)));
        screen.findViewById(R.id.free_layout).performClick();
        assertEquals("The River Road;", titles(next(SeeAllAudio.class)));
        // the second section's publisher, under its letter
        publishers.getAdapter().getView(4, null, publishers).performClick();
        assertEquals("Monsoon Letters;", titles(next(SeeAllAudio.class)));
    }

    @Test
    public void c9SearchByCharacterListsCharactersAndArtists() throws Exception {
        Activity screen = Screens.open(new Intent(Screens.app(), SearchByCharacter.class));
        ListView list = (ListView) screen.findViewById(R.id.result_list);
        // The list must reach exactly seven rows, and one name is then checked in all the screen's
        // texts.
        rows(list, 7);
        assertTrue(Screens.texts(screen).contains("Hnin Si"));
    }
}
