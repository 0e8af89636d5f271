/*
 * Exercises My Account and its small screens against the server from Screens.server(), with the
 * language check already marked done. Static helpers shared by the tests log in through prefs plus
 * a real GetConfig fetch, open Main's My Account page, and find dialogs and toasts as they appear.
 * They also deliver SMS the way the system would: an SMS_RECEIVED broadcast whose 3GPP PDU is
 * built byte by byte, with septets packing the text. Most tests click through a flow and check the
 * result in three places: what the screen shows, what the app saved in prefs, and what the
 * server's accounts or billing records now hold.
 */
package com.bit.thansin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.bit.thansin.async.GetConfig;
import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.fragments.addon.WunzinnTutorial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import standin.StandInServer;

/** H1-H9: My Account, balance, phone verification, codes, settings, user guide, invited friends, small screens. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    /**
     * The email the tests log in as and look up in server.accounts.
     */
    static final String EMAIL = "mya@example.com";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        Screens.prefs().edit().putBoolean("isLanguageCheck", true).commit();
    }

    /** The seeded email account, logged in as LoginActivity leaves it, with the config fetched by the app. */
    static void logIn() throws Exception {
        // Writes the prefs a finished email login leaves, instead of going through LoginActivity.
        // It then runs GetConfig and waits up to 10 s for code_fill to be non-empty, as the sign
        // that the config reply has been stored.
        Screens.prefs().edit().putBoolean("LOGIN_COMPLETED", true).putInt("LOGIN_IN_TYPE", 2)
                .putString("WUNZINN_ACC_EMAIL", EMAIL).commit();
        new GetConfig(Screens.app()).execute(new String[] {""});
        Screens.waitFor(() -> !Screens.prefs().getString("code_fill", "").isEmpty(), 10000);
    }

    /** Main, drawer row "My Account". */
    static Activity myAccount() throws Exception {
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // Drawer position 1 opens My Account; the wait ends once its check_balance view exists.
        drawer.performItemClick(null, 1, 1);
        Screens.waitFor(() -> main.findViewById(R.id.check_balance) != null, 5000);
        // Drains every activity start queued so far, so later reads of started activities see only
        // what the test's own clicks start.
        while (shadowOf(Screens.app()).getNextStartedActivity() != null) {
            // what Main started on its own
        }
        return main;
    }

    static AlertDialog dialogShowing() throws Exception {
        // ProgressDialog is an AlertDialog subclass, so the wait skips loading dialogs and ends on
        // the showing dialog with the content.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The showing dialog that holds this view (Main may open others meanwhile). */
    static AlertDialog dialogWith(int id) throws Exception {
        // A one-element array, because the lambda cannot assign a local. When several showing
        // dialogs hold the view, the last one in the shown list wins.
        final AlertDialog[] found = new AlertDialog[1];
        Screens.waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof AlertDialog && d.findViewById(id) != null) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    static String toastAfter(String before) throws Exception {
        // Passing null accepts any toast. Otherwise the wait ends only on a toast whose text
        // differs from before, so a repeat of the same text does not count as new.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals(before), 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** An incoming SMS as the system broadcasts it (SMS_RECEIVED with one GSM 7-bit PDU). */
    static void receiveSms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(0x04);
        // A sender of digits only is written as its digit count, then 0x81, then the digits two
        // per byte with each pair swapped; an odd count is padded with F. 0936866777 gives 10,
        // then 0x90 0x63 0x68 0x76 0x77.
        if (from.matches("\\d+")) {
            pdu.write(from.length());
            pdu.write(0x81);
            String digits = from.length() % 2 == 1 ? from + "F" : from;
            for (int i = 0; i < digits.length(); i += 2) {
                pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
            }
        } else {
            // Any other sender is packed as septets, and its length byte counts 4-bit halves.
            // WunZinn's 7 characters take 49 bits, and (49 + 3) / 4 = 13.
            byte[] name = septets(from);
            pdu.write((from.length() * 7 + 3) / 4);
            pdu.write(0xD0);
            pdu.write(name, 0, name.length);
        }
        pdu.write(0);
        pdu.write(0);
        for (int i = 0; i < 7; i++) {
            pdu.write(0x21);
        }
        // The body length is its character count, not its byte count: the 29-character credit-code
        // text used below packs into 26 bytes.
        pdu.write(body.length());
        byte[] text = septets(body);
        pdu.write(text, 0, text.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        Screens.app().sendBroadcast(sms);
        // Idles the main looper so the receivers have handled the broadcast by the time this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GSM 7-bit packing (plain letters, digits and spaces keep their ASCII values). */
    static byte[] septets(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // acc holds bits not yet written and bits counts them. Each character adds its low 7 bits
        // above what is held, and every full byte is written from the bottom. For "AB": after 'B',
        // acc is 0x2141; 0x41 is written and 0x21 is kept with 6 bits, then written at the end,
        // giving [0x41, 0x21].
        int acc = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Leftover bits fill a last, partly used byte; when none are left, nothing is added.
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }

    @Test
    public void myAccountAsksALoggedOutUserToLogIn() throws Exception {
        // Not logged in here. The user guide opens without a login, while check balance first
        // asks; confirming leads to the login chooser with from_screen 3.
        Activity main = myAccount();
        main.findViewById(R.id.user_guide).performClick();
        assertEquals(WunzinnTutorial.class.getName(), Screens.nextStarted(2000).getComponent().getClassName());

        main.findViewById(R.id.check_balance).performClick();
        dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = Screens.nextStarted(2000);
        assertEquals(ChooseLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("from_screen", 0));
    }

    @Test
    public void checkBalanceShowsTheAccountsBalance() throws Exception {
        logIn();
        // The balance is set on the server after logIn's config fetch, so the dialog's 1200 must
        // come from a request made on or after the click.
        server.accounts.setBalance(EMAIL, 1200);
        Activity main = myAccount();
        main.findViewById(R.id.check_balance).performClick();
        // The wait itself is the check: it times out unless the latest dialog's message reads
        // exactly this.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Your balance is 1200 Kyats"
                .equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000);
    }

    @Test
    public void phoneIsVerifiedByTheCodeTheServerSendsBySms() throws Exception {
        logIn();
        Activity main = myAccount();
        main.findViewById(R.id.verify_phone_number).performClick();
        // Three dialogs in turn: the verify choice, the operator list, then the number entry. Each
        // is taken as the latest showing AlertDialog.
        dialogShowing().findViewById(R.id.zg_recrad).performClick();
        dialogShowing().findViewById(R.id.telenor_zg).performClick();
        AlertDialog number = dialogShowing();
        ((EditText) number.findViewById(R.id.add_phone_number)).setText("420000001");
        // The number dialog closing marks the submit as handled.
        number.findViewById(R.id.am_ph_submit).performClick();
        Screens.waitFor(() -> !number.isShowing(), 10000);

        // The server's SMS for the full number arrives from a numeric sender. The nine typed
        // digits were submitted as 959420000001, which is how both the prefs and the server record
        // them. The pending-code pref is left as an empty string, not removed.
        receiveSms("0936866777", server.accounts.verificationSms("959420000001"));
        Screens.waitFor(() -> Screens.prefs().getInt("PHONE_NO_VERIFIED", 0) == 1, 10000);
        assertEquals("959420000001", Screens.prefs().getString("VERIFIED_NUMBER", ""));
        assertEquals("959420000001", server.accounts.account(EMAIL).verifiedPhone);
        assertEquals("", Screens.prefs().getString("PH_NO_VERIFICATION_CODE", null));
    }

    @Test
    public void aWrongVerificationCodeIsRefusedAndTheRightOneTypedInVerifies() throws Exception {
        logIn();
        Activity main = myAccount();
        main.findViewById(R.id.verify_phone_number).performClick();
        // This path goes straight to code entry. A wrong code shows a toast and leaves
        // PHONE_NO_VERIFIED at 0.
        dialogShowing().findViewById(R.id.zg_promo_record).performClick();
        AlertDialog code = dialogShowing();
        ((EditText) code.findViewById(R.id.enter_code)).setText("000000");
        code.findViewById(R.id.code_submit_layout).performClick();
        assertEquals("Wrong verification code.", toastAfter(null));
        assertEquals(0, Screens.prefs().getInt("PHONE_NO_VERIFIED", 0));

        // Main's own dialogs (opened at start when asked to): the number, then the code typed in
        Intent ask = new Intent(Screens.app(), Main.class).putExtra("OPEN_VERIFY_DIALOG_FROM_SPLASH", 0);
        // The extra makes Main open its verify dialogs at start. The same intent opens Main twice:
        // first to submit the number, then to type the code the server holds for it.
        AlertDialog number = submitNumberInMain(ask, "420000003");
        Screens.waitFor(() -> !number.isShowing(), 10000);
        Robolectric.buildActivity(Main.class, ask).setup();
        dialogWith(R.id.verified_number_phone_number_code_container)
                .findViewById(R.id.verified_number_phone_number_code_container).performClick();
        code = dialogWith(R.id.verification_number_input);
        ((EditText) code.findViewById(R.id.verification_number_input)).setText("000000");
        code.findViewById(R.id.verify_button).performClick();
        // First a wrong code, then the right one read from the server. Verifying after picking
        // carrier_type_flag2 leaves CARRIER_TYPE at 2.
        assertEquals("Wrong verification code.", toastAfter(ShadowToast.getTextOfLatestToast()));
        ((EditText) code.findViewById(R.id.verification_number_input)).setText(server.accounts.verificationCodeFor("959420000003"));
        code.findViewById(R.id.verify_button).performClick();
        Screens.waitFor(() -> Screens.prefs().getInt("PHONE_NO_VERIFIED", 0) == 1, 10000);
        assertEquals("959420000003", Screens.prefs().getString("VERIFIED_NUMBER", ""));
        assertEquals(2, Screens.prefs().getInt("CARRIER_TYPE", 0));
    }

    /** Main opened to verify a number: the operator picked, the number typed and submitted; returns the number dialog. */
    private static AlertDialog submitNumberInMain(Intent ask, String phone) throws Exception {
        Robolectric.buildActivity(Main.class, ask).setup();
        // Three dialogs: the phone-number row, the second operator row, then the number input and
        // its submit button.
        dialogWith(R.id.verified_number_phone_number_container).findViewById(R.id.verified_number_phone_number_container)
                .performClick();
        dialogWith(R.id.carrier_type_flag2_container).findViewById(R.id.carrier_type_flag2_container).performClick();
        AlertDialog number = dialogWith(R.id.phone_number_dialog_number_input);
        ((EditText) number.findViewById(R.id.phone_number_dialog_number_input)).setText(phone);
        number.findViewById(R.id.phone_number_dialog_submit_layout).performClick();
        return number;
    }

    @Test
    public void withNoAddressFromTheConfigTheNumberGoesToTheBuiltInOneOverHttps() throws Exception {
        // No logIn runs here, so no config has been fetched into prefs.
        submitNumberInMain(new Intent().putExtra("OPEN_VERIFY_DIALOG_FROM_SPLASH", 0), "420000003");
        final java.util.List<String> sent = new java.util.ArrayList<String>();
        ((ThanSinApplication) Screens.app()).getRequestQueue().cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                sent.add(request.getUrl());
                return true; // no server answers the built-in address here
            }
        });
        assertTrue(sent.contains("https://api-host.example/api/verify_number"));
    }

    @Test
    public void creditCodeIsFilledOnceFromTheScreenOrAnSms() throws Exception {
        logIn();
        // The code is worth 1000 on the server. A successful fill finishes the screen, and the
        // balance is then read back from the server.
        server.billing.addCode("12345678", 1000);
        Activity screen = Robolectric.buildActivity(FillCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.code_input)).setText("12345678");
        screen.findViewById(R.id.fill_code_btn).performClick();
        Screens.waitFor(screen::isFinishing, 10000);
        assertEquals(1000, server.accounts.balanceOf(EMAIL));

        // the same code again, and an unknown one: the screen stays with the server's answer
        screen = Robolectric.buildActivity(FillCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.code_input)).setText("12345678");
        screen.findViewById(R.id.fill_code_btn).performClick();
        // Each toastAfter gets the previous text, so it waits for a new message.
        assertEquals("This code was already used.", toastAfter(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.code_input)).setText("999");
        screen.findViewById(R.id.fill_code_btn).performClick();
        assertEquals("Invalid code.", toastAfter("This code was already used."));
        assertFalse(screen.isFinishing());

        // a code the operator sends by SMS is filled by SyncCode
        server.billing.addCode("55554444", 500);
        // The sender WunZinn takes the septet branch of receiveSms. The balance reaching 1000 +
        // 500 = 1500, and CREDIT_CODE being emptied, show the code was read from the SMS text and
        // filled.
        receiveSms("WunZinn", "Wun Zinn credit code 55554444");
        Screens.waitFor(() -> server.accounts.balanceOf(EMAIL) == 1500, 10000);
        Screens.waitFor(() -> Screens.prefs().getString("CREDIT_CODE", "x").isEmpty(), 10000);

        // the server fails to answer (an error status): the loading dialog ends and the screen stays
        Screens.prefs().edit().putString("code_fill", server.link("code_fill_down")).commit();
        // The same screen is clicked again, with code_fill now at an address that answers with an
        // error status. The latest dialog is the loading one, and the wait ends when it closes.
        screen.findViewById(R.id.fill_code_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        Screens.waitFor(() -> !loading.isShowing(), 10000);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void settingsAreKept() throws Exception {
        Activity main = myAccount();
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 4, 4);
        // Drawer position 4 opens settings; the intent is kept so the screen can be opened twice.
        Intent settings = Screens.nextStarted(2000);
        Activity screen = Screens.open(settings);
        ((android.widget.CompoundButton) screen.findViewById(R.id.switch1)).setChecked(false);
        ((android.widget.CompoundButton) screen.findViewById(R.id.invite_friend_switch)).setChecked(false);
        screen.findViewById(R.id.rdSizeLarge).performClick();
        assertFalse(Screens.prefs().getBoolean("NOTI_SETTING_1", true));
        assertFalse(Screens.prefs().getBoolean("INVITE_FRIEND_SETTING", true));

        // A fresh screen from the same intent must read back the stored choices: switch1 off,
        // switch2 untouched and still on, and large text size picked. invite_friend_switch is
        // checked only in prefs.
        screen = Screens.open(settings);
        assertFalse(((android.widget.CompoundButton) screen.findViewById(R.id.switch1)).isChecked());
        assertTrue(((android.widget.CompoundButton) screen.findViewById(R.id.switch2)).isChecked());
        assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.rdSizeLarge)).isChecked());
        assertFalse(((android.widget.RadioButton) screen.findViewById(R.id.rdSizeDefault)).isChecked());
    }

    @Test
    public void userGuideShowsTheTutorialAndReloadsAfterAnError() throws Exception {
        Activity screen = Robolectric.buildActivity(WunzinnTutorial.class).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webView);
        // The tutorial loads from the app's assets, and an error reported to the WebViewClient
        // swaps in error.html.
        assertEquals("file:///android_asset/tutorial.html", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "file:///android_asset/tutorial.html");
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        // The page's JavaScript interface, registered as Android, is reached by reflection because
        // only an Object is at hand. ReloadPage brings the tutorial back once the main looper
        // runs.
        Object page = shadowOf(web).getJavascriptInterface("Android");
        page.getClass().getMethod("ReloadPage").invoke(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/tutorial.html", shadowOf(web).getLastLoadedUrl());
        // error.html must exist in the assets, not just be named as a URL.
        assertNotNull(screen.getAssets().open("error.html"));
    }

    /** A verify SMS of this number through its own SMSHelper; the radio reports the sent result, and its delivery intent is returned. */
    static android.app.PendingIntent verifySms(Activity main, String phone, int sent) throws Exception {
        // The shadow SmsManager records the message instead of sending it. Its sent PendingIntent
        // is then fired with the given result code, and the delivery intent is returned for the
        // caller to fire or leave alone.
        com.bit.thansin.util.SMSHelper helper = new com.bit.thansin.util.SMSHelper(main);
        helper.setMode(com.bit.thansin.util.SMSHelper.modeVerify);
        helper.setPhoneNumber(phone);
        helper.sendSms("6655", "VERIFY");
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams params =
                shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        params.getSentIntent().send(sent);
        shadowOf(Looper.getMainLooper()).idle();
        return params.getDeliveryIntent();
    }

    @Test
    public void checkVerifyFollowsTheDeliveredVerifySms() throws Exception {
        logIn();
        Activity main = myAccount();
        String phone = "959420000002";
        // A delivered verify SMS leads to one check_verify_link call, counted from the server's
        // call log; that count is all this first send checks.
        verifySms(main, phone, Activity.RESULT_OK).send();
        // not verified and no code pending: the server answers 3 and nothing is shown
        Screens.waitFor(() -> server.calls.stream().filter(c -> c.key.equals("check_verify_link")).count() == 1, 10000);

        // a second verify SMS, now of the account's verified number: only its own helper reports it
        server.accounts.account(EMAIL).verifiedPhone = phone;
        server.accounts.account(EMAIL).operator = 1;
        verifySms(main, phone, Activity.RESULT_OK).send();
        Screens.waitFor(() -> server.calls.stream().filter(c -> c.key.equals("check_verify_link")).count() == 2, 10000);
        Screens.waitFor(() -> Screens.prefs().getInt("PHONE_NO_VERIFIED", 0) == 1, 10000);
        assertEquals(phone, Screens.prefs().getString("VERIFIED_NUMBER", ""));
        assertEquals("Your phone number is verified.", "" + shadowOf(dialogShowing()).getMessage());
        assertEquals(2, server.calls.stream().filter(c -> c.key.equals("check_verify_link")).count());

        // one the radio cannot send asks for a new code, and no delivery report follows it: the next
        // verify SMS's report is checked once, by its own helper
        verifySms(main, phone, android.telephony.SmsManager.RESULT_ERROR_RADIO_OFF);
        verifySms(main, phone, Activity.RESULT_OK).send();
        Screens.repliesHandled();
        // That is 2 from before plus 2 over the last two sends; an extra check by an earlier
        // helper would raise it above 4.
        assertEquals(4, server.calls.stream().filter(c -> c.key.equals("check_verify_link")).count());
    }

    @Test
    public void promotionCodeGivesASubscriptionOnce() throws Exception {
        logIn();
        // SONG30 is worth 30 on the server. After use, the expiry the server stores must equal the
        // app's subscriptionDate pref, and the toast must start with the acceptance text.
        server.billing.addPromoCode("SONG30", 30);
        Activity screen = Robolectric.buildActivity(PromotionFillCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.code_input)).setText("SONG30");
        screen.findViewById(R.id.fill_code_btn).performClick();
        Screens.waitFor(screen::isFinishing, 10000);
        String expire = server.accounts.account(EMAIL).subscriptionExpire;
        assertEquals(expire, Screens.prefs().getString(com.bit.thansin.util.Constants.subscriptionDate, ""));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Promotion code accepted and expire on"));

        screen = Robolectric.buildActivity(PromotionFillCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.code_input)).setText("SONG30");
        screen.findViewById(R.id.fill_code_btn).performClick();
        // A second use of the same promo code is refused with a toast; the screen stays open and
        // the server's expiry is unchanged.
        assertEquals("Invalid promotion code.", toastAfter(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(expire, server.accounts.account(EMAIL).subscriptionExpire);
    }

    @Test
    public void invitedFriendsAreListedPageByPage() throws Exception {
        logIn();
        // Seven invitees make two pages: the first load shows 5, and a bottom refresh brings the
        // list to 7.
        for (int i = 1; i <= 7; i++) {
            server.accounts.addInvitee(EMAIL, "Friend " + i);
        }
        Activity screen = Robolectric.buildActivity(com.bit.thansin.fragments.addon.InvitedByYou.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_invite_detail);
        Screens.waitFor(() -> list.getAdapter().getCount() == 5, 10000);
        assertTrue(Screens.texts(screen).contains("Total refer : 7"));
        ((com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener) screen)
                .onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.BOTTOM);
        Screens.waitFor(() -> list.getAdapter().getCount() == 7, 10000);
        // A pull from the top reloads. That makes three list calls in all, and the list still
        // holds 7 rather than appending the rows again.
        Screens.pull(screen, R.id.swipy_refresh_layout);
        assertEquals(3, server.calls.stream().filter(c -> c.key.startsWith("invited_friend_list_link")).count());
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void smallScreensShowTheirResult() throws Exception {
        // The check screen's dialog shows right after the click and closes once 5 s of main-looper
        // time pass. The toast joins the fixed text, the version code, a space and the app name.
        Activity check = Robolectric.buildActivity(CheckVerifyStatus.class).setup().get();
        check.findViewById(R.id.check_verify_status_button).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Checking verify status !" + com.bit.thansin.util.Util.getVersionCode(check) + " "
                + check.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());

        // The preview gets an image address from the server's file link, and the view must hold a
        // drawable after setup.
        Activity preview = Robolectric.buildActivity(com.bit.thansin.fragments.addon.PreviewImage.class,
                new Intent().putExtra("PREVIEW_IMAGE_URL", server.file("invite.png"))).setup().get();
        assertNotNull(((android.widget.ImageView) preview.findViewById(R.id.previewImage)).getDrawable());
    }
}
