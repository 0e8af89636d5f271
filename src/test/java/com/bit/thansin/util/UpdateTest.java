/*
 * Tests the update check reached from the About dialog in Main's drawer. Each test first runs
 * GetConfig and waits until it has stored a download link on the server, then opens Main, clicks
 * drawer item 5 and the dialog's check-update text. With app_version 2.0 in the config an install
 * intent for an APK file in the app's files folder must start; with the config left as is, a
 * Latest version! toast shows and the APK is never requested.
 */
package com.bit.thansin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bit.thansin.Main;
import com.bit.thansin.R;
import com.bit.thansin.Screens;
import com.bit.thansin.async.GetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** J3: About → Check update → the APK from the server → install; DirectInstaller; no update on the same version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private StandInServer server;

    private Main openMainWithConfig() throws Exception {
        // Fetches the config with one empty argument; the wait ends once GetConfig has stored a
        // download link on this server, allowing up to 8000.
        new GetConfig(Screens.app()).execute(new String[]{""});
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.prefs().getString(Constants.appDownloadLink2, "").startsWith(server.base());
            }
        }, 8000);
        // Main is built only after the config is stored, and is marked signed in before it is
        // built.
        Screens.prefs().edit().putBoolean("LOGIN_COMPLETED", true).commit();
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private void checkUpdateFromAbout(Main main) {
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // Clicks drawer position 5 with id 5 and no row view; idling runs the click's queued work
        // so the About dialog exists before it is looked up.
        drawer.performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        about.findViewById(R.id.about_check_update_text).performClick();
    }

    /** The next install intent the app starts (other started activities are skipped). */
    private Intent nextInstall() throws Exception {
        // A one-element array lets the anonymous Callable hand back the intent, as a captured
        // local must be final. Each poll takes one intent from the started-activity queue and
        // drops non-install ones, so they are gone for later calls.
        final Intent[] found = new Intent[1];
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(Screens.app()).getNextStartedActivity();
                // Calling equals on the constant gives false for an intent with no type instead of
                // throwing.
                if (next != null && "application/vnd.android.package-archive".equals(next.getType())) {
                    found[0] = next;
                }
                return found[0] != null;
            }
        }, 10000);
        return found[0];
    }

    /** The text of the APK an install intent names; it lies in the app's own files folder, where no other app can replace it. */
    private String apkText(Intent install) throws Exception {
        File apk = new File(install.getData().getPath());
        // The APK must sit directly in getFilesDir, not in a subfolder or shared storage.
        assertEquals(Screens.app().getFilesDir(), apk.getParentFile());
        return new String(Files.readAllBytes(apk.toPath()), "UTF-8");
    }

    @Test
    public void checkUpdateDownloadsAndInstallsTheNewVersion() throws Exception {
        server = Screens.server();
        // Version 2.0 in the config is what the check compares with; sameVersionOffersNoUpdate
        // leaves it unset and expects no download.
        server.setConfigValue("app_version", "2.0");
        Main main = openMainWithConfig();
        checkUpdateFromAbout(main);
        Intent install = nextInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("PK stand-in update package for ThanSin 2.0", apkText(install));

        // A second install through DirectInstaller named companion, given the same download link,
        // must start an install of a different file.
        new DirectInstaller(main, "companion").execute(new String[]{Screens.prefs().getString(Constants.appDownloadLink2, "")});
        assertEquals("PK stand-in companion app package", apkText(nextInstall()));
    }

    @Test
    public void sameVersionOffersNoUpdate() throws Exception {
        server = Screens.server();
        Main main = openMainWithConfig();
        checkUpdateFromAbout(main);
        // Idles again so the toast from the check is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Latest version!", ShadowToast.getTextOfLatestToast());
        // No request was made for the APK path, so nothing was downloaded.
        assertTrue(server.callsTo("files/thansin.apk").isEmpty());
    }
}
