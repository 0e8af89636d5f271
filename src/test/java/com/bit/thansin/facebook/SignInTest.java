/*
 * Drives the app's sign-in screens under Robolectric against the StandInServer taken in setUp.
 * Each test checks the shared preferences and server account records that a path writes. Tests
 * build activities from the intents the app would send and click their views. They then either pop
 * the next started intent from the shadow or poll with Screens.waitFor until a preference, toast
 * or dialog appears, because server replies come back asynchronously. The public static helpers
 * (dialogAfter, press, waitForPref, waitForToast, type) are shared with other test classes.
 * facebookLogin and googleSignIn leave the app logged in, so later tests continue from there.
 */
package com.bit.thansin.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.Screens;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.UserAccount;
import com.bit.thansin.UserRegister;
import com.bit.thansin.util.LoginType;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** B1–B4, B6–B9, B14: the login chooser, email check and login, Facebook, Google, survey, link, invite. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Reassigned before every test; tests read its accounts, calls and purchases to check what the
     * app actually sent.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.configured();
    }

    /**
     * The shadow removes the intent it returns, so a second call sees the following start; null
     * means the activity started nothing yet.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The next message dialog shown (not a progress dialog, not the one given). */
    public static AlertDialog dialogAfter(final AlertDialog before) throws Exception {
        // A one-element array lets the anonymous Callable hand back the dialog it last saw, since
        // captured locals must be effectively final.
        final AlertDialog[] found = new AlertDialog[1];
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                found[0] = d;
                // ProgressDialog extends AlertDialog, so it is excluded to avoid taking a request
                // spinner for the answer; with before null, only progress dialogs and hidden
                // dialogs are skipped.
                return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
            }
        }, 10000);
        // Holds whatever dialog the final poll saw.
        return found[0];
    }

    /** Presses a dialog's positive button (the dialog hands the click on through the main looper). */
    public static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click work the dialog posted; without it the checks that
        // follow would run before the listener did.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A key that was never written reads as false, so this waits until the app stores it as true.
     */
    public static void waitForPref(final String key) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.prefs().getBoolean(key, false);
            }
        }, 10000);
    }

    public static void waitForToast(final String text) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so an identical toast left from an earlier
                // step satisfies the wait at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000);
    }

    /**
     * Anything that is not an Activity is cast to AlertDialog, so another type, or an id whose
     * view is not an EditText, fails with ClassCastException.
     */
    public static void type(Object screen, int id, String text) {
        ((EditText) (screen instanceof Activity ? ((Activity) screen).findViewById(id)
                : ((AlertDialog) screen).findViewById(id))).setText(text);
    }

    @Test
    public void chooserEmailOpensTheEmailCheck() throws Exception {
        // Same from_screen value that facebookLogin uses; googleSignIn opens the chooser with 3
        // instead.
        Intent intent = new Intent(Screens.app(), ChooseLoginActivity.class).putExtra("from_screen", 1);
        Activity chooser = Robolectric.buildActivity(ChooseLoginActivity.class, intent).setup().get();
        chooser.findViewById(R.id.email_login_layout).performClick();
        // The email choice starts CheckEmail without a server round trip, so the next intent is
        // read at once with no wait.
        assertEquals(CheckEmail.class.getName(), started(chooser));
    }

    /**
     * Returns right after the click; callers either wait for the routed intent or read the status
     * text the screen sets.
     */
    private Activity checkEmail(String email) throws Exception {
        Activity screen = Robolectric.buildActivity(CheckEmail.class).setup().get();
        type(screen, R.id.check_email_field, email);
        screen.findViewById(R.id.check_email_confirm).performClick();
        return screen;
    }

    @Test
    public void emailCheckRoutesKnownToLoginAndNewToRegister() throws Exception {
        checkEmail("mya@example.com");
        // Routing depends on the server's answer about the address, so the next intent is awaited.
        // A known account goes to LoginActivity with the address in TEMP_USER_NAME, and an unknown
        // one goes to UserRegister.
        Intent known = Screens.nextStarted(10000);
        assertEquals(LoginActivity.class.getName(), known.getComponent().getClassName());
        assertEquals("mya@example.com", known.getStringExtra("TEMP_USER_NAME"));
        checkEmail("new@example.com");
        assertEquals(UserRegister.class.getName(), Screens.nextStarted(10000).getComponent().getClassName());
    }

    private Activity login(String email, String password) throws Exception {
        // Extras as CheckEmail hands them on, so the screen opens with the address already filled
        // in and only the password is typed.
        Intent intent = new Intent(Screens.app(), LoginActivity.class)
                .putExtra("FROM_CHEKC_EMAIL", true).putExtra("TEMP_USER_NAME", email);
        Activity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(screen, R.id.passwordField, password);
        screen.findViewById(R.id.loginButton).performClick();
        return screen;
    }

    @Test
    public void emailLoginStoresTheAccount() throws Exception {
        Activity screen = login("mya@example.com", "secret1");
        // The first message dialog after the login request is the success notice; its button is
        // pressed before the stored values are checked.
        press(dialogAfter(null));
        assertTrue(Screens.prefs().getBoolean("LOGIN_COMPLETED", false));
        assertEquals(LoginType.EMAIL, Screens.prefs().getInt("LOGIN_IN_TYPE", 0));
        assertEquals("mya@example.com", Screens.prefs().getString("WUNZINN_ACC_EMAIL", ""));
        // REFER_CODE must equal the code the server keeps for that account.
        assertEquals(server.accounts.account("mya@example.com").referCode, Screens.prefs().getString("REFER_CODE", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordEmptyFieldAndInvalidEmailAreRefused() throws Exception {
        login("mya@example.com", "wrong");
        waitForToast("Wrong password.");
        assertFalse(Screens.prefs().getBoolean("LOGIN_COMPLETED", false));

        // Snapshot of the server's call log: the empty password and the malformed address below
        // must be refused on the device, so the count must not grow.
        int calls = server.calls.size();
        login("mya@example.com", "");
        waitForToast("Password not match");
        Activity check = checkEmail("mya@example");
        assertEquals("Invalid email address", ((TextView) check.findViewById(R.id.email_status)).getText().toString());
        // Lets any pending replies be handled before asserting that nothing was started and no
        // call was made.
        Screens.repliesHandled();
        assertNull(started(check));
        assertEquals(calls, server.calls.size());
    }

    @Test
    public void forgotPasswordShowsTheServerAnswer() throws Exception {
        Activity screen = login("mya@example.com", "");
        screen.findViewById(R.id.forgotPasswordText).performClick();
        // The forgot-password click shows its request dialog straight away, so the latest dialog
        // is that request.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        type(ask, R.id.resetEmailField, "mya@example.com");
        press(ask);
        // The request dialog is passed so the answer is not confused with it while it is still the
        // latest.
        AlertDialog answer = dialogAfter(ask);
        assertEquals("We sent a link to reset your password to mya@example.com.",
                ((TextView) answer.findViewById(R.id.messageText)).getText().toString());
        // The server keeps each address a reset was asked for, in order.
        assertEquals("mya@example.com", server.accounts.passwordResets.get(0));
    }

    /** Signs in with Facebook from the chooser (from_screen 1) and returns the screen it goes on to. */
    private Intent facebookLogin(Activity[] chooserOut) throws Exception {
        // Gives FacebookSdk a local account with id 1001 for the chooser's click to sign in with.
        FacebookSdk.setLocalAccount("1001", "Ko Ko", "koko@example.com", "02/03/1991");
        Intent intent = new Intent(Screens.app(), ChooseLoginActivity.class).putExtra("from_screen", 1);
        Activity chooser = Robolectric.buildActivity(ChooseLoginActivity.class, intent).setup().get();
        chooser.findViewById(R.id.facebook_login_layout).performClick();
        // The login finishes asynchronously; the next intent is only read once LOGIN_COMPLETED is
        // stored.
        waitForPref("LOGIN_COMPLETED");
        // Lets a caller keep the chooser; every caller here passes null.
        if (chooserOut != null) {
            chooserOut[0] = chooser;
        }
        // This pops the intent, so callers must use the returned value instead of asking the
        // chooser again.
        return shadowOf(chooser).getNextStartedActivity();
    }

    @Test
    public void facebookLoginAndLogout() throws Exception {
        Intent next = facebookLogin(null);
        // After Facebook the app goes to LinkAccount, and the server files the account under the
        // Facebook id.
        assertEquals(LinkAccount.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginType.FACEBOOK, Screens.prefs().getInt("LOGIN_IN_TYPE", 0));
        assertEquals("1001", Screens.prefs().getString("FACEBOOK_ID", ""));
        assertEquals("Ko Ko", server.accounts.account("1001").name);

        Activity profile = Robolectric.buildActivity(UserAccount.class).setup().get();
        assertEquals("Ko Ko", ((TextView) profile.findViewById(R.id.name_txt)).getText().toString());
        // On the profile screen this button logs out. The flag turns false and FACEBOOK_ID becomes
        // empty: a null default shows the key was rewritten, not removed.
        profile.findViewById(R.id.login_button).performClick();
        assertFalse(Screens.prefs().getBoolean("LOGIN_COMPLETED", true));
        assertEquals("", Screens.prefs().getString("FACEBOOK_ID", null));
        assertTrue(profile.isFinishing());
    }

    /** Signs in with Google from a login gate (from_screen 3) through the stand-in sign-in screen. */
    private Activity googleSignIn() throws Exception {
        // SignInHubActivity returns this local account when built, in place of a real account
        // picker.
        SignInHubActivity.setLocalAccount("2002", "su@example.com", "Su Su", 1, "1992-04-05", null);
        Intent intent = new Intent(Screens.app(), ChooseLoginActivity.class).putExtra("from_screen", 3);
        Activity chooser = Robolectric.buildActivity(ChooseLoginActivity.class, intent).setup().get();
        chooser.findViewById(R.id.google_login_layout).performClick();
        // The Google choice starts an activity for result. The test builds that activity from the
        // same intent and hands its result code and data back to the chooser, as the system would
        // deliver it.
        ShadowActivity.IntentForResult signIn = shadowOf(chooser).getNextStartedActivityForResult();
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        shadowOf(chooser).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        waitForPref("LOGIN_COMPLETED");
        return chooser;
    }

    @Test
    public void googleSignInAndSignOut() throws Exception {
        Activity chooser = googleSignIn();
        assertEquals(LoginType.GOOGLE, Screens.prefs().getInt("LOGIN_IN_TYPE", 0));
        assertEquals("su@example.com", Screens.prefs().getString("GOOGLE_EMAIL", ""));
        assertEquals("1992-04-05", Screens.prefs().getString("GOOGLE_BIRTHDAY", ""));
        assertEquals("2002", server.accounts.account("su@example.com").googleId);
        // From from_screen 3 the Google path leads to UserServey, not LinkAccount.
        assertEquals(UserServey.class.getName(), started(chooser));

        Activity profile = Robolectric.buildActivity(UserAccount.class).setup().get();
        TextView signOut = (TextView) profile.findViewById(R.id.switch_sign_in);
        // The label reads Sign Out while signed in with Google; clicking google_sign_in_layout
        // below signs out.
        assertEquals("Sign Out", signOut.getText().toString());
        assertEquals("su@example.com", ((TextView) profile.findViewById(R.id.email_text)).getText().toString());
        profile.findViewById(R.id.google_sign_in_layout).performClick();
        assertFalse(Screens.prefs().getBoolean("LOGIN_COMPLETED", true));
        assertEquals("", Screens.prefs().getString("GOOGLE_ID", null));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void surveyStoresPhoneCityAndTownship() throws Exception {
        // The survey is the intent googleSignIn's chooser started next.
        Intent survey = shadowOf(googleSignIn()).getNextStartedActivity();
        Activity screen = Screens.open(survey);
        // Submitting with no phone number shows a toast and saves nothing.
        screen.findViewById(R.id.submitButton).performClick();
        waitForToast("Please , enter phone number!");
        type(screen, R.id.phone_number, "09420000111");
        screen.findViewById(R.id.submitButton).performClick();
        // The phone is stored only after the server answers, so the wait is on that preference. No
        // city is chosen here; the checks expect Mandalay both on the device and on the server.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.prefs().getString("WUNZINN_ACC_PHONE", "").equals("09420000111");
            }
        }, 10000);
        assertEquals("Mandalay", Screens.prefs().getString("WUNZINN_ACC_CITY", ""));
        assertEquals("09420000111", server.accounts.account("su@example.com").phone);
        assertEquals("Mandalay", server.accounts.account("su@example.com").city);
        assertTrue(screen.isFinishing());
    }

    /**
     * The submit control is a view inside the dialog, not a dialog button, so no looper idle is
     * needed. The profile and LinkAccount use different ids for the same steps.
     */
    private static void linkWith(Activity screen, int button, int email, int password, int submit,
                                 String address, String secret) {
        screen.findViewById(button).performClick();
        AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
        type(link, email, address);
        type(link, password, secret);
        link.findViewById(submit).performClick();
    }

    @Test
    public void linkAccountJoinsTheEmailAccount() throws Exception {
        Activity screen = Screens.open(facebookLogin(null));
        linkWith(screen, R.id.linkButton, R.id.emailField, R.id.passwordField, R.id.submitButton,
                "mya@example.com", "secret1");
        // LINKED marks success, after which the server has put the Facebook id on the email
        // account.
        waitForPref("LINKED");
        assertEquals("mya@example.com", Screens.prefs().getString("WUNZINN_ACC_EMAIL", ""));
        assertEquals("1001", server.accounts.account("mya@example.com").facebookId);
        // Pressing the success dialog moves on to com.bit.thansin.Main.
        press(dialogAfter(null));
        assertEquals("com.bit.thansin.Main", started(screen));
    }

    @Test
    public void linkFromTheProfileRefusesAWrongPassword() throws Exception {
        facebookLogin(null);
        Activity profile = Robolectric.buildActivity(UserAccount.class).setup().get();
        // After a Facebook login the profile offers linking.
        assertEquals(android.view.View.VISIBLE, profile.findViewById(R.id.link_account_layout).getVisibility());
        linkWith(profile, R.id.link_account_layout, R.id.link_email_input, R.id.link_password,
                R.id.link_submit_button, "mya@example.com", "wrong");
        waitForToast("Wrong email or password.");
        // A default of true makes false prove the key was written as false.
        assertFalse(Screens.prefs().getBoolean("LINKED", true));
        // A refused link leaves the account's facebookId empty.
        assertEquals("", server.accounts.account("mya@example.com").facebookId);
    }

    @Test
    public void inviteIsRecorded() throws Exception {
        facebookLogin(null);
        // showInviteDialog gets its activity from the application's current activity, so a plain
        // activity is set there first.
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        ((ThanSinApplication) Screens.app()).setActivity(current);
        new FBUtil().showInviteDialog(((ThanSinApplication) Screens.app()).getActivity());
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(invite.isShowing());
        assertEquals("Listen with me on ThanSin.", ((TextView) invite.findViewById(R.id.invite_text)).getText().toString());
        press(invite);
        // Pressing the dialog's button sends the invite; the server's count for that account must
        // reach 1, and the dialog is then closed.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.accounts.account("1001").invitesSent == 1;
            }
        }, 10000);
        assertFalse(invite.isShowing());
    }
}
