/*
 * Robolectric tests for the top-up and subscription dialogs opened from an audio-book screen and
 * from My Account. setUp logs in and opens AudioDetail for a priced book. subscriptionDialog then
 * sends the local broadcast the download service would send, which brings up the package dialog.
 * Buying a package with no balance leads to the top-up menu, and each button there is followed to
 * what it starts: a web page, an SMS, a phone call, a scratch-card screen, or a phone or OTP check
 * whose charge the server refuses or confirms. Dialogs follow one another, so helpers wait until
 * the dialog on screen differs from the one before.
 */
package com.bit.thansin;

import static com.bit.thansin.MyAccountTest.EMAIL;
import static com.bit.thansin.MyAccountTest.dialogShowing;
import static com.bit.thansin.MyAccountTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bit.thansin.fragments.addon.AudioDetail;
import com.bit.thansin.fragments.addon.WebCall;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;

import standin.StandInServer;

/** I1 top-up menu, I2 DTAC, I3 subscription: FillBalanceHelper as the audio-book screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    /**
     * Shared by all tests; its accounts and billing parts set balances and verified phones and
     * read back orders and OTP codes.
     */
    private StandInServer server;
    /**
     * Kept so the AudioDetail activity stays built for the whole test; the dialogs are tracked
     * through dialogShowing.
     */
    private Activity book;

    @Before
    public void setUp() throws Exception {
        // Login comes before the activity is built, so the screen opens for a signed-in account.
        server = Screens.server();
        MyAccountTest.logIn();
        AudioEntity audio = new AudioEntity();
        audio.idx = "2002";
        audio.audioUniqIdx = "2002";
        audio.audioTitle = "Old Mandalay";
        audio.author = "Khin Khin";
        // A price is given so the book counts as paid and the download answer can lead to the
        // subscription offer.
        audio.price = "800";
        audio.thumb = server.file("book_2002.png");
        book = Robolectric.buildActivity(AudioDetail.class,
                new Intent(Screens.app(), AudioDetail.class).putExtra("AUDIO_DETAIL_OBJ", audio)).setup().get();
    }

    /** The download service's answer for a premium book without a subscription: status 6 opens the packages. */
    private AlertDialog subscriptionDialog() throws Exception {
        // The action and extra keys must be exactly the ones the screen's receiver listens for,
        // spelling included. BOUGHT_BOOK_VALUE false with TRANSACTION_STATUS 6 selects the branch
        // that shows the packages.
        Intent finish = new Intent("RECIEVER_FILTER_AUDIO_DOWNLOADED").putExtra("RECIEVER_MESSAGE", "RECIEVER_MESSAGE_FINISH")
                .putExtra("BOUGHT_BOOK_VALUE", false).putExtra("TRANSACTION_STATUS", 6).putExtra("DOWNLOAD_MESSAGE", "");
        LocalBroadcastManager.getInstance(Screens.app()).sendBroadcast(finish);
        return dialogShowing();
    }

    /** Subscribing without balance opens the top-up menu. */
    private AlertDialog topUpMenu() throws Exception {
        // With no package picked and no balance, purchase_btn swaps the packages dialog for the
        // top-up menu.
        AlertDialog packages = subscriptionDialog();
        packages.findViewById(R.id.purchase_btn).performClick();
        // The wait compares identity, so it ends only once a different dialog instance is showing.
        Screens.waitFor(() -> dialogShowing() != packages, 10000);
        return dialogShowing();
    }

    /**
     * Every step of these flows closes one dialog and opens another, so comparing with the
     * previous instance shows that the step took effect.
     */
    private AlertDialog next(AlertDialog previous) throws Exception {
        Screens.waitFor(() -> dialogShowing() != previous, 10000);
        return dialogShowing();
    }

    @Test
    public void subscriptionIsPaidFromTheBalance() throws Exception {
        // With 3000 on the account, the second package is paid from the balance; 500 left means it
        // cost 2500.
        server.accounts.setBalance(EMAIL, 3000);
        AlertDialog packages = subscriptionDialog();
        packages.findViewById(R.id.amount2).performClick();
        packages.findViewById(R.id.purchase_btn).performClick();
        Screens.waitFor(() -> !Screens.prefs().getString(Constants.subscriptionDate, "").isEmpty(), 10000);
        // The expiry saved on the device must equal the one the server stored for the account.
        assertEquals(server.accounts.account(EMAIL).subscriptionExpire, Screens.prefs().getString(Constants.subscriptionDate, ""));
        assertEquals(500, server.accounts.balanceOf(EMAIL));
        assertTrue(toastAfter(null).startsWith("You subscribed and expire on"));
    }

    @Test
    public void withoutBalanceTheTopUpMenuOpensAndEachButtonReachesItsEnd() throws Exception {
        AlertDialog menu = topUpMenu();
        // A missing key would give the default "x", so this passes only if the subscription date
        // is stored as an empty value.
        assertEquals("", Screens.prefs().getString(Constants.subscriptionDate, "x"));

        // Telenor, bill page (the config's billing method 1)
        menu.findViewById(R.id.visa_btn).performClick();
        // With billing method 1 from the config, visa_btn asks for an amount and then opens
        // WebCall on the bill page, with the order appended after ?data=.
        AlertDialog amounts = next(menu);
        amounts.findViewById(R.id.amount2).performClick();
        amounts.findViewById(R.id.purchase_btn).performClick();
        Intent page = Screens.nextStarted(2000);
        assertEquals(WebCall.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("data").startsWith(server.link("telenor_bill_fill_link") + "?data="));
        Screens.open(page);

        // Telenor by SMS to the short code
        Screens.prefs().edit().putInt(Constants.telenorBillingMethod, 0).commit();
        menu = topUpMenu();
        menu.findViewById(R.id.visa_btn).performClick();
        next(menu).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        amounts = dialogShowing();
        amounts.findViewById(R.id.amount3).performClick();
        amounts.findViewById(R.id.purchase_btn).performClick();
        // The SMS is sent straight from the click, so the shadow's last message can be read
        // without waiting.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("6655", sms.getDestinationAddress());
        assertEquals("WZ3000", sms.getText());

        // card page
        topUpMenu().findViewById(R.id.master_visa_btn).performClick();
        // The card button starts a view of a fixed page, compared as a Uri.
        assertEquals(Uri.parse("https://payments.example/payment/credit_card.php"), Screens.nextStarted(2000).getData());

        // TrueMove: a call to the code of the amount chosen
        menu = topUpMenu();
        menu.findViewById(R.id.true_move_btn).performClick();
        amounts = next(menu);
        amounts.findViewById(R.id.amount3).performClick();
        amounts.findViewById(R.id.purchase_btn).performClick();
        // The amount chosen decides the dialed code, so amount3 must give exactly this tel:
        // string.
        Intent call = Screens.nextStarted(2000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*47190956", call.getDataString());

        // MecTel: the operator's confirm, then the number to verify
        menu = topUpMenu();
        menu.findViewById(R.id.mectel_btn).performClick();
        next(menu).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the operator's confirm, the next dialog must show the phone entry to verify, not
        // the amounts.
        assertTrue(dialogShowing().findViewById(R.id.phone_number_input).isShown());

        // scratch card
        topUpMenu().findViewById(R.id.card_btn).performClick();
        // The scratch-card button leads straight to FillCodeActivity, with no dialog in between.
        assertEquals(FillCodeActivity.class.getName(), Screens.nextStarted(2000).getComponent().getClassName());
    }

    @Test
    public void myKyatOpensTheSignedPaymentPage() throws Exception {
        AlertDialog menu = topUpMenu();
        menu.findViewById(R.id.my_kyat_btn).performClick();
        AlertDialog amounts = next(menu);
        amounts.findViewById(R.id.amount2).performClick();
        amounts.findViewById(R.id.purchase_btn).performClick();
        // Ten seconds are allowed here because the page is opened only after the server has
        // recorded the order.
        Intent page = Screens.nextStarted(10000);
        // The order's amount for the second option is 1500, read from the first recorded order.
        assertEquals(1500, server.billing.myKyatOrders.get(0).get("amount").getAsLong());
        String url = page.getStringExtra("data");
        // The base link is quoted so its dots and slashes match literally; what follows must have
        // exactly these parameters in this order: terminalId 1, at least 100 hex digits of data
        // and a 40-hex-digit checksum.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.link("mykyats_api_link") + "?")
                + "appId=[^&]+&terminalId=1&providerId=myKyat&data=[0-9a-f]{100,}&checkSum=[0-9a-f]{40}"));
    }

    @Test
    public void operatorTopUpVerifiesThePhoneThenAnswersUnpaid() throws Exception {
        AlertDialog menu = topUpMenu();
        menu.findViewById(R.id.cash_btn).performClick();
        AlertDialog phone = next(menu);
        ((EditText) phone.findViewById(R.id.phone_number_input)).setText("420000001");
        // The toast shown before the click is captured so that toastAfter waits for a newer one
        // and does not read a stale message.
        String before = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        phone.findViewById(R.id.purchase_btn).performClick();
        assertEquals("Please wait, you will get \nverification code via SMS soon!", toastAfter(before));

        // the SMS that asks to confirm reaches the helper through SMSReceiveEvent
        MyAccountTest.receiveSms("0936866777", "Pls confirm: " + server.accounts.verificationSms("959420000001"));
        Screens.waitFor(() -> Screens.prefs().getInt("PHONE_NO_VERIFIED", 0) == 1, 10000);
        assertEquals("959420000001", Screens.prefs().getString("VERIFIED_NUMBER", ""));

        // The verified flag is now 1, so the same button shows the balance and amounts instead of
        // the phone entry.
        menu = topUpMenu();
        menu.findViewById(R.id.cash_btn).performClick();
        AlertDialog balance = next(menu);
        assertEquals("Your balance : 0 Kyats", ((TextView) balance.findViewById(R.id.balance_txt)).getText().toString());
        balance.findViewById(R.id.amount2).performClick();
        balance.findViewById(R.id.purchase_btn).performClick();
        next(balance).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reply arrives from the server, so the wait is for a dialog that has the message
        // view; the balance staying 0 shows that nothing was credited.
        Screens.waitFor(() -> dialogShowing().findViewById(R.id.message_text) != null, 10000);
        assertEquals("The operator did not confirm the charge. No credit was added.",
                ((TextView) dialogShowing().findViewById(R.id.message_text)).getText().toString());
        assertEquals(0, server.accounts.balanceOf(EMAIL));
    }

    @Test
    public void dtacAsksPhoneOtpAndAmountThenPollsTheUnpaidCharge() throws Exception {
        AlertDialog menu = topUpMenu();
        menu.findViewById(R.id.dtac_3g).performClick();
        AlertDialog prompt = next(menu);
        ((EditText) prompt.findViewById(R.id.phoneEditText)).setText("66812345678");
        prompt.findViewById(R.id.promptSubmitBtn).performClick();
        AlertDialog otp = next(prompt);

        ((EditText) otp.findViewById(R.id.otpEditText)).setText("0000".equals(server.billing.dtacOtpFor("66812345678"))
                ? "1111" : "0000");
        otp.findViewById(R.id.otpSubmitBtn).performClick();
        assertEquals("Wrong OTP.", toastAfter(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        ((EditText) otp.findViewById(R.id.otpEditText)).setText(server.billing.dtacOtpFor("66812345678"));
        otp.findViewById(R.id.otpSubmitBtn).performClick();
        AlertDialog amounts = next(otp);
        amounts.findViewById(R.id.option2500).performClick();
        amounts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each round moves the main looper 5 seconds of virtual time, so scheduled polls run, and
        // sleeps 200 ms so replies can arrive. At most 20 rounds give 100 seconds of looper time
        // and about 4 seconds of real time.
        for (int i = 0; i < 20 && !shownMessage().contains("DTAC did not confirm"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(200);
        }
        assertEquals("DTAC did not confirm the charge. No credit was added.", shownMessage());
        assertEquals(0, server.accounts.balanceOf(EMAIL));
    }

    @Test
    public void myAccountTopUpEntriesReachTheirEnds() throws Exception {
        // The same flows start from My Account's top_up button, whose menu and amount dialogs use
        // different view ids.
        Activity main = MyAccountTest.myAccount();
        // Telenor (the config's billing method 1): amount, then the bill page
        main.findViewById(R.id.top_up).performClick();
        AlertDialog menu = dialogShowing();
        menu.findViewById(R.id.free_click_top_up).performClick();
        AlertDialog amounts = next(menu);
        amounts.findViewById(R.id.amount_2).performClick();
        amounts.findViewById(R.id.call_layout).performClick();
        Intent page = Screens.nextStarted(2000);
        assertEquals(WebCall.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("data").startsWith(server.link("telenor_bill_fill_link") + "?data="));

        // MyKyat: the order's signed page
        main.findViewById(R.id.top_up).performClick();
        // The new menu is found by waiting for a dialog other than the last amounts dialog, which
        // was the one on screen.
        menu = next(amounts);
        menu.findViewById(R.id.my_kyat_top_up).performClick();
        amounts = next(menu);
        amounts.findViewById(R.id.amount_3).performClick();
        amounts.findViewById(R.id.call_layout).performClick();
        page = Screens.nextStarted(10000);
        assertEquals(3000, server.billing.myKyatOrders.get(0).get("amount").getAsLong());
        assertTrue(page.getStringExtra("data").startsWith(server.link("mykyats_api_link") + "?appId="));

        // MPT/MecTel with a verified number: balance, amount, confirm, the operator's answer
        String phone = "959420000001";
        // The number is set as verified on both the server and the device, so the credit entry
        // goes straight to balance and amounts.
        server.accounts.account(EMAIL).verifiedPhone = phone;
        Screens.prefs().edit().putInt("PHONE_NO_VERIFIED", 1).putInt("CARRIER_TYPE", 1)
                .putString("VERIFIED_NUMBER", phone).commit();
        // The first pass expects the refusal; at the end of each pass the server is told the
        // operator pays, so the second pass shows 1500 credited.
        for (String answer : new String[] {"The operator did not confirm the charge. No credit was added.",
                "1500 credit was added. Your balance is 1500."}) {
            main.findViewById(R.id.top_up).performClick();
            menu = dialogShowing();
            menu.findViewById(R.id.credit_card_top_up).performClick();
            AlertDialog balance = next(menu);
            balance.findViewById(R.id.amount_2).performClick();
            balance.findViewById(R.id.call_layout).performClick();
            next(balance).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.waitFor(() -> dialogShowing().findViewById(R.id.buy_credit_message) != null, 10000);
            assertEquals(answer, ((TextView) dialogShowing().findViewById(R.id.buy_credit_message)).getText().toString());
            // The answer dialog is closed so that the next pass's dialogShowing sees the new menu.
            dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            server.billing.setOperatorPays(phone, true);
        }

        // card page
        main.findViewById(R.id.top_up).performClick();
        dialogShowing().findViewById(R.id.aws_top_up_layout).performClick();
        assertEquals(Uri.parse("https://payment.example/payment/credit_card.php"), Screens.nextStarted(2000).getData());

        // DTAC: not on its network, so the number is asked
        main.findViewById(R.id.top_up).performClick();
        dialogShowing().findViewById(R.id.dtac_top_up).performClick();
        // Without a matching carrier, the DTAC entry opens the prompt for a number.
        assertTrue(MyAccountTest.dialogWith(R.id.promptSubmitBtn).isShowing());

        // TrueMove call, scratch card
        main.findViewById(R.id.top_up).performClick();
        menu = dialogShowing();
        menu.findViewById(R.id.tru_move_top_up).performClick();
        amounts = next(menu);
        amounts.findViewById(R.id.amount_2).performClick();
        amounts.findViewById(R.id.call_layout).performClick();
        // In this menu amount_2 gives a code different from the one amount3 gave from the book
        // screen.
        assertEquals("tel:*47190756", Screens.nextStarted(2000).getDataString());
        main.findViewById(R.id.top_up).performClick();
        // The entry with id mec_tel_top_up is the one that starts FillCodeActivity here.
        next(amounts).findViewById(R.id.mec_tel_top_up).performClick();
        assertEquals(FillCodeActivity.class.getName(), Screens.nextStarted(2000).getComponent().getClassName());
    }

    /**
     * Reads the latest dialog's custom view as text for the polling loop: "" when there is no
     * dialog, it is hidden, or its view is not a TextView.
     */
    private static String shownMessage() {
        AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        android.view.View v = shadowOf(d).getView();
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }
}
