/*
 * Works the account screens against the server from Screens.configured(). Forms are filled and
 * dialogs pressed with SignInTest's helpers, and the app's requests reach that server. Each test
 * checks both the screen's answer (dialog text, toast, started activity, finishing) and what the
 * server's accounts or the shared prefs now hold. Email logins go through LoginActivity with the
 * extras registration hands over, and wait on LOGIN_COMPLETED, so later screens find a logged-in
 * state in prefs. dialogAfter is given the dialog already read, or null, which lets one test read
 * two dialogs in a row.
 */
package com.bit.thansin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bit.thansin.facebook.SignInTest.dialogAfter;
import static com.bit.thansin.facebook.SignInTest.press;
import static com.bit.thansin.facebook.SignInTest.type;
import static com.bit.thansin.facebook.SignInTest.waitForPref;
import static com.bit.thansin.facebook.SignInTest.waitForToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bit.thansin.facebook.LoginActivity;
import com.bit.thansin.facebook.SignInTest;
import com.bit.thansin.fragments.addon.UpdatePersonalInfoOne;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** B5 register, B10 profile and logout, B11 change password, B12 deauthorize, B13 personal info. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.configured();
    }

    private Activity register(String email, String phone, String password, String confirm) throws Exception {
        // Opens UserRegister as it is reached after the email check, with the email already known;
        // only the phone and the two passwords are typed.
        Intent intent = new Intent(Screens.app(), UserRegister.class)
                .putExtra("FROM_CHEKC_EMAIL", true).putExtra("TEMP_USER_NAME", email);
        Activity screen = Robolectric.buildActivity(UserRegister.class, intent).setup().get();
        type(screen, R.id.phone, phone);
        type(screen, R.id.password, password);
        type(screen, R.id.confirm_password, confirm);
        // Returns right after the click; callers wait for the dialog or toast themselves.
        screen.findViewById(R.id.action_register).performClick();
        return screen;
    }

    /** Logs in by email the way registration hands over to LoginActivity. */
    private static void emailLogin(String email, String password) throws Exception {
        Intent intent = new Intent(Screens.app(), LoginActivity.class).putExtra("FROM_REGISTER_UI", true)
                .putExtra("TEMP_USER_NAME", email).putExtra("TEMP_PASSWORD", password);
        Screens.open(intent);
        // Waits on the LOGIN_COMPLETED preference, so callers start from a finished login.
        waitForPref("LOGIN_COMPLETED");
    }

    @Test
    public void registerThenLogsTheNewAccountIn() throws Exception {
        Activity screen = register("new@example.com", "09450000222", "pass22", "pass22");
        AlertDialog done = dialogAfter(null);
        assertEquals("Registration successful. Welcome to ThanSin!",
                ((TextView) done.findViewById(R.id.dialog_content_text)).getText().toString());
        // No city is typed on the form, yet the server's new account holds Mandalay, and the prefs
        // hold the same after login.
        assertEquals("Mandalay", server.accounts.account("new@example.com").city);
        press(done);
        // Pressing the dialog's button starts LoginActivity. The password typed at registration
        // rides along as TEMP_PASSWORD, and opening that intent completes the login.
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals("pass22", login.getStringExtra("TEMP_PASSWORD"));
        Screens.open(login);
        waitForPref("LOGIN_COMPLETED");
        assertEquals("new@example.com", Screens.prefs().getString("WUNZINN_ACC_EMAIL", ""));
        assertEquals("Mandalay", Screens.prefs().getString("WUNZINN_ACC_CITY", ""));
    }

    @Test
    public void registerRefusesAKnownEmailAndBadFields() throws Exception {
        register("mya@example.com", "09450000222", "pass22", "pass22");
        AlertDialog again = dialogAfter(null);
        assertEquals("This email is already registered.",
                ((TextView) again.findViewById(R.id.dialog_content_text)).getText().toString());
        // Neither bad form may reach the server: the call count taken here must be unchanged after
        // both, and no account may appear for the new email.
        int calls = server.calls.size();
        register("other@example.com", "09450000222", "pass22", "pass23");
        // Mismatched passwords show a toast. The empty-phone form is checked here only through the
        // unchanged call count.
        waitForToast("Password not match");
        register("other@example.com", "", "pass22", "pass22");
        assertEquals(calls, server.calls.size());
        assertEquals(null, server.accounts.account("other@example.com"));
    }

    @Test
    public void profileShowsTheAccountAndLogoutClearsIt() throws Exception {
        emailLogin("mya@example.com", "secret1");
        Activity profile = Robolectric.buildActivity(UserAccount.class).setup().get();
        assertTrue(Screens.texts(profile).contains("mya@example.com"));
        assertEquals(server.accounts.account("mya@example.com").city,
                ((TextView) profile.findViewById(R.id.city_text)).getText().toString());
        assertEquals(android.view.View.VISIBLE, profile.findViewById(R.id.change_password_layout).getVisibility());
        profile.findViewById(R.id.logout_layout).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog());
        // getBoolean defaults to true here, so the key must be stored as false rather than
        // removed. The email must likewise be stored as an empty string, since its default is
        // null.
        assertFalse(Screens.prefs().getBoolean("LOGIN_COMPLETED", true));
        assertEquals("", Screens.prefs().getString("WUNZINN_ACC_EMAIL", null));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void mainHeaderShowsTheLoginAndLogsOut() throws Exception {
        emailLogin("mya@example.com", "secret1");
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        TextView action = (TextView) main.findViewById(R.id.auth_action_text);
        // The same TextView reads Logout or Login. Clicked while logged out, it opens the login
        // chooser with from_screen 3.
        assertEquals("Logout", action.getText().toString());
        assertEquals("mya@example.com", ((TextView) main.findViewById(R.id.account_primary_text)).getText().toString());
        assertEquals("Member ID : " + server.accounts.account("mya@example.com").referCode,
                ((TextView) main.findViewById(R.id.account_refer_code)).getText().toString());
        action.performClick();
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(Screens.prefs().getBoolean("LOGIN_COMPLETED", true));
        assertEquals("Login", action.getText().toString());
        action.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(3, chooser.getIntExtra("from_screen", 0));
    }

    private Activity changePassword(String current, String fresh, String confirm) throws Exception {
        Activity profile = Robolectric.buildActivity(UserAccount.class).setup().get();
        profile.findViewById(R.id.change_password_layout).performClick();
        // The profile's change-password row starts the screen, which is opened from that intent so
        // its fields can be typed.
        Activity screen = Screens.open(shadowOf(profile).getNextStartedActivity());
        type(screen, R.id.current_password_field, current);
        type(screen, R.id.new_password_field, fresh);
        type(screen, R.id.confirm_password_field, confirm);
        screen.findViewById(R.id.update_button).performClick();
        return screen;
    }

    @Test
    public void changePasswordChecksTheCurrentOne() throws Exception {
        emailLogin("mya@example.com", "secret1");
        changePassword("wrong", "secret2", "secret2");
        // A wrong current password is refused with a dialog. The second try passes that refused
        // dialog to dialogAfter so the new one is read, and the server then holds secret2.
        AlertDialog refused = dialogAfter(null);
        assertEquals("Your current password is wrong.",
                ((TextView) refused.findViewById(R.id.message_text)).getText().toString());

        Activity screen = changePassword("secret1", "secret2", "secret2");
        AlertDialog changed = dialogAfter(refused);
        assertEquals("Your password was changed.",
                ((TextView) changed.findViewById(R.id.message_text)).getText().toString());
        assertEquals("secret2", server.accounts.account("mya@example.com").password);
        press(changed);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deauthorizeSignsTheDeviceOut() throws Exception {
        emailLogin("mya@example.com", "secret1");
        // The email login registers exactly one device. Deauthorize must remove it on the server
        // and remove LOGIN_COMPLETED from prefs altogether, which is why the wait below uses
        // contains().
        assertEquals(1, server.accounts.devices.size());
        Activity profile = Robolectric.buildActivity(UserAccount.class).setup().get();
        profile.findViewById(R.id.deauthorize_layout).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog());
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Screens.prefs().contains("LOGIN_COMPLETED");
            }
        }, 10000);
        assertEquals(0, server.accounts.devices.size());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void personalInfoTakesANameAndABirthday() throws Exception {
        UpdatePersonalInfoOne screen = Robolectric.buildActivity(UpdatePersonalInfoOne.class).setup().get();
        type(screen, R.id.user_name, "Mya Mya");
        screen.findViewById(R.id.birthday_date_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click shows the date picker as a fragment tagged datepicker once the main looper
        // runs. Its selection callbacks are then called directly instead of tapping the calendar.
        DatePickerDialog picker = (DatePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("datepicker");
        picker.onYearSelected(1990);
        picker.onDayOfMonthSelected(1990, 0, 15);
        picker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        String birthday = ((TextView) screen.findViewById(R.id.birthday_date_tv)).getText().toString();
        // Only the year is checked in the shown birthday, not its format; skip then closes the
        // screen.
        assertTrue(birthday, birthday.contains("1990"));
        screen.findViewById(R.id.btn_skip).performClick();
        assertTrue(screen.isFinishing());
    }
}
