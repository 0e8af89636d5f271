/*
 * Runs the top-up flows that start from one activity. The menu built by showTopupMenu branches
 * into several paths: an SMS or web-page carrier charge coded from a picked amount, phone-number
 * verification, a balance check followed by an in-app purchase, an external card page, dialing a
 * fixed code, and a server-issued transaction opened in WebCall. The dialogs share state through
 * fields. Radio-group listeners set selectedAmount, callNumber and packageType, and purchase
 * buttons read them later. amountDialog, requestDialog and balanceDialog hold whichever dialog was
 * shown last, so later callbacks can dismiss it. Volley requests carry JSON bodies built from the
 * "thansin" preferences, while the CheckBalance and UpdateBalance tasks report back through the
 * listener interfaces this class implements.
 */
package com.bit.thansin.fragments.addon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.SMSReceiveEvent;
import com.bit.thansin.APPLog;
import com.bit.thansin.FillCodeActivity;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.async.CheckBalance;
import com.bit.thansin.async.UpdateBalance;
import com.bit.thansin.helper.DtacUtil;
import com.bit.thansin.interfaces.CheckBalanceListener;
import com.bit.thansin.interfaces.UpdateBalanceListener;
import com.bit.thansin.util.CarrierType;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.InfoUtil;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.SMSHelper;
import com.bit.thansin.util.Time;
import com.bit.thansin.util.Util;
import com.bit.thansin.util.VerificationNumberUtil;
import com.bit.thansin.util.mykyataddon.Addon;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is tied to one Activity. It receives its own Volley responses through inner
 * listener classes and receives balance task results through the CheckBalanceListener and
 * UpdateBalanceListener callbacks.
 */
public class FillBalanceHelper implements CheckBalanceListener, UpdateBalanceListener {

    /**
     * Application context, used for toasts, preferences and some startActivity calls. Because it
     * is not an Activity context, every intent started through it carries FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * Balance parsed from a successful check in onBalanceResult and displayed by
     * showBalanceDialog; for example, a message of "2500" is shown as "Your balance : 2500 Kyats".
     */
    private long balance = 0;
    /**
     * Progress dialog created by onBalanceCheckDone or onBalanceUpdateDone and dismissed by the
     * matching result callback. Those result callbacks dereference it without a null check, so the
     * "Done" call must arrive first.
     */
    private ProgressDialog balanceDialog;
    /**
     * Selects the path in onBalanceResult and the wording in onBalanceCheckDone. When true, a
     * successful check opens the purchase dialog; when false, it only shows the balance.
     */
    private boolean checkingBalance = false;
    /**
     * Amount chosen in a picker's radio group. showAmountPicker, showBalanceDialog and
     * showSmsAmountDialog reset it to 500, so an untouched group yields 500.
     */
    private int selectedAmount = 500;

    private ThanSinApplication app;
    /**
     * Progress dialog for the most recent Volley request; each new request replaces it. Listeners
     * check for null and isShowing before dismissing it.
     */
    private ProgressDialog requestDialog;
    /**
     * Holds whichever picker was created last (amount, call number, balance, subscription or SMS
     * amount). Response handlers and buttons dismiss this reference, so opening a second picker
     * redirects those dismissals to the newer one.
     */
    private AlertDialog amountDialog;
    private AlertDialog verifyDialog;
    /**
     * Top-up menu from showTopupMenu; its button handlers dismiss it once the next step has been
     * opened.
     */
    private AlertDialog mainDialog;
    private AlertDialog phoneDialog;

    /**
     * Code dialed by showCallNumberDialog's Call button; the radio group there updates it.
     */
    private String callNumber;
    /**
     * Set to 1 by onBalanceUpdated when the update response reports result 1; nothing in this
     * class resets it.
     */
    int lastResult = 0;
    /**
     * Package sent by the subscription request. It starts as "audpkg1", is overwritten only by
     * showSubscriptionDialog's radio group, and keeps the last choice across dialogs.
     */
    private String packageType = "audpkg1";

    private Activity activity;

    public FillBalanceHelper(Activity activity) {
        this.activity = activity;
        // The application context is taken here, so preferences and toasts do not depend on the
        // Activity's lifetime.
        context = getActivity().getApplicationContext();
        prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);

        // The cast requires the manifest's application class to be ThanSinApplication; otherwise
        // construction throws ClassCastException.
        app = (ThanSinApplication) getActivity().getApplicationContext();
        app.getRequestQueue();

        // Registering with the default EventBus makes onEvent receive every posted SMSReceiveEvent
        // while this instance stays registered.
        EventBus.getDefault().register(this);
    }

    /**
     * The verification SMS that asks to confirm ("Pls ...") arrives here from SmsListener, which has
     * already stored its code under PH_NO_VERIFICATION_CODE; the code is confirmed as Main does
     * for the other verification SMS.
     */
    @Subscribe
    public void onEvent(SMSReceiveEvent event) {
        // With no stored code (an empty default) or no network, nothing is sent and the stored
        // code is left untouched.
        String code = prefs.getString("PH_NO_VERIFICATION_CODE", "");
        if (!code.equalsIgnoreCase("") && NetworkListener.isNetworkAvailable(context)) {
            new VerificationNumberUtil(getActivity(), app).requestVerification(code);
        }
    }

    /**
     * Each button first records a screen name through Util.trackScreen and then starts its own
     * flow. Listeners only reference mainDialog when clicked, and it is assigned at the end of
     * this method, so it is set before any click can happen.
     */
    public void showTopupMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_topup_menu, null);

        RelativeLayout visaBtn = (RelativeLayout) dialogView.findViewById(R.id.visa_btn);
        visaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.trackScreen(getActivity(), "Telenor topup");

                // Billing method 0 shows the confirm dialog, whose OK opens the SMS amount picker,
                // and method 1 opens the picker directly. Any other value opens nothing, yet the
                // menu is still dismissed.
                int mode = prefs.getInt(Constants.telenorBillingMethod, 0);
                if (mode == 0) {//sms mode
                    showTelenorConfirm();
                } else if (mode == 1) {//http mode
                    showSmsAmountDialog();
                }
                mainDialog.dismiss();
            }
        });

        RelativeLayout cashBtn = (RelativeLayout) dialogView.findViewById(R.id.cash_btn);
        RelativeLayout cardBtn = (RelativeLayout) dialogView.findViewById(R.id.card_btn);
        cashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.trackScreen(getActivity(), "MPT/MecTel topup");

                // A verified number goes straight to the balance check, and an unverified one goes
                // to phone entry for carrierFlag1. This handler leaves the menu open;
                // onBalanceResult closes it after a successful check.
                if (prefs.getInt("PHONE_NO_VERIFIED", 0) == 1) {
                    if (NetworkListener.isNetworkAvailable(getActivity())) {
                        checkingBalance = true;
                        startBalanceCheck();
                    } else {
                        Toast.makeText(context, "Please,check internet connection!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showPhoneEntryDialog(CarrierType.carrierFlag1);
                }
            }
        });

        LinearLayout masterAndVisaCard = (LinearLayout) dialogView.findViewById(R.id.master_visa_btn);
        masterAndVisaCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.trackScreen(getActivity(), "Visa/Master topup");

                // Opens the card payment page in whatever app handles ACTION_VIEW for the URL; the
                // menu closes whether or not one exists, since an exception here would stop the
                // handler first.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://payments.example/payment/credit_card.php"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                mainDialog.dismiss();
            }
        });

        RelativeLayout mecTellBtn = (RelativeLayout) dialogView.findViewById(R.id.mectel_btn);
        mecTellBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.trackScreen(getActivity(), "MecTel topup");

                showMecTelConfirm();
                mainDialog.dismiss();
            }
        });

        RelativeLayout ccBtn = (RelativeLayout) dialogView.findViewById(R.id.my_kyat_btn);
        ccBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.trackScreen(getActivity(), "MyKyat topup");

                showAmountPicker();
                mainDialog.dismiss();
            }
        });

        RelativeLayout dtac3gBtn = (RelativeLayout) dialogView.findViewById(R.id.dtac_3g);
        dtac3gBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.trackScreen(getActivity(), "DTAC topup");
                // When offline, InfoUtil reports it and the menu stays open so another option can
                // be picked.
                if (NetworkListener.isNetworkAvailable(getActivity())) {
                    DtacUtil dtacUtil = new DtacUtil(getActivity());
                    // Starts the check first and then sets the verify flag to false, so the flag
                    // describes this as a top-up flow rather than a verification flow.
                    dtacUtil.requestCheck3G();
                    dtacUtil.setVerifyProcess(false);
                    mainDialog.dismiss();
                } else {
                    InfoUtil.showNoConnection(getActivity());
                }
            }
        });

        RelativeLayout trueMoveBtn = (RelativeLayout) dialogView.findViewById(R.id.true_move_btn);
        trueMoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.trackScreen(getActivity(), "True Move topup");
                showCallNumberDialog();
                mainDialog.dismiss();
            }
        });

        cardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.trackScreen(getActivity(), "Scratch topup");

                // Starts the scratch-code screen from the application context, hence the NEW_TASK
                // flag. The menu is only dismissed if it is still showing.
                context.startActivity(new Intent(getActivity(), FillCodeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                if (mainDialog.isShowing()) {
                    mainDialog.dismiss();
                }
            }
        });

        builder.setView(dialogView);
        mainDialog = builder.create();
        mainDialog.show();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Posts the buildMyKyatPayload body; with a non-null body, Volley's JsonObjectRequest uses
     * POST. The URL comes from the "wz_to_mykyat_tran_link" preference, with a built-in default
     * when that key is absent.
     */
    public void requestMyKyatTopup(int amount) {
        String url = prefs.getString("wz_to_mykyat_tran_link", "https://api.example/app/api/wz_to_mykyat");

        JsonObjectRequest mykyatReq = new JsonObjectRequest(url, buildMyKyatPayload(amount), new MyKyatResponseListener(), new MyKyatRespnaseErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt from Util.buildAuthHeaders each time Volley sends the
                // request, so they reflect the Activity's current state rather than the state at
                // construction.
                return Util.buildAuthHeaders(activity);
            }

        };

        // 20 000 ms timeout, 0 retries and a backoff multiplier of 1.0, so each request is
        // attempted exactly once.
        mykyatReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        mykyatReq.setTag(Constants.mykyatRequest);
        app.addToRequestQueue(mykyatReq, Constants.mykyatRequest);

        // The progress dialog is shown after the request is queued. Being cancelable, the user can
        // close it, but no cancel listener is attached, so the request still completes and its
        // listener still runs.
        requestDialog = new ProgressDialog(getActivity());
        requestDialog.setCancelable(true);
        requestDialog.setMessage("Loading, please wait...");
        requestDialog.show();
    }

    /**
     * Mode 0 texts the code to the short code stored under Constants.shortcodeSendCentre (default
     * "6655"), and mode 1 opens WebCall on a bill-fill URL carrying the code; any other mode does
     * nothing. For example, showSmsAmountDialog with 1500 selected passes "WZ1500".
     */
    public void topupWithCode(int mode, String code) {
        if (mode == 0) {//to sms
            SMSHelper sms = new SMSHelper(getActivity());
            sms.setPhoneNumber(code);
            sms.setMode(SMSHelper.modeView);
            sms.sendSms(prefs.getString(Constants.shortcodeSendCentre, "6655"), "" + code);
        } else if (mode == 1) {//http mode
            String paymentScratchCard = prefs.getString(Constants.telenorBillFillLink,
                    "https://api.example/app/api_mconnect/telenor_bill_fill");
            // The payload from Util.buildPaymentPayload is appended unchanged as the "data" query
            // parameter after the stored or default link.
            paymentScratchCard += "?data=" + Util.buildPaymentPayload(getActivity(), "" + code);

            try {
                // Starting WebCall from the Activity needs no NEW_TASK flag; any exception raised
                // while starting it is logged and swallowed.
                if (NetworkListener.isNetworkAvailable(getActivity())) {
                    Intent i = new Intent(getActivity(), WebCall.class);
                    i.putExtra("data", paymentScratchCard);
                    getActivity().startActivity(i);
                } else {
                    InfoUtil.showNoConnection(getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a subscription request to the URL stored under Constants.audioSubscription. The reply
     * goes to SubscriptionResponseListener and a failure to SubscriptionErrorListener.
     */
    public void requestSubscription(String packageType) {
        String verifyUrl = prefs.getString(Constants.audioSubscription, "");

        JsonObjectRequest verifyReq = new JsonObjectRequest(verifyUrl, buildSubscriptionPayload(this.packageType), new SubscriptionResponseListener(),
                new SubscriptionErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(activity);
            }

        };


        verifyReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        verifyReq.setTag(Constants.numberVerifyRequest);
        app.addToRequestQueue(verifyReq, Constants.codeVerifyRequest);

        // Replaces requestDialog, so the listeners of this request dismiss this dialog and not one
        // from an earlier request.
        requestDialog = new ProgressDialog(getActivity());
        requestDialog.setCancelable(true);
        requestDialog.setMessage("Loading , please wait ...");
        requestDialog.show();
    }

    class SubscriptionErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The toast only appears while the progress dialog is still showing, so an error that
            // arrives after the user cancelled the dialog stays silent.
            if (requestDialog != null && requestDialog.isShowing()) {
                requestDialog.dismiss();
                Toast.makeText(getActivity(), "Can't access to sever!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class SubscriptionResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            // Each field is read in its own try, so a missing key keeps its default (0 or "")
            // without blocking the others.
            int result = 0;
            try {
                result = jsonObject.getInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String message = "";
            try {
                message = jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String expireDate = "";
            try {
                expireDate = jsonObject.getString("expire");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Result 2 reopens the top-up menu so the user can add balance; the steps below still
            // run for every result.
            if (result == 2) {
                showTopupMenu();
            }

            if (amountDialog.isShowing()) {
                amountDialog.dismiss();
            }

            // The stored expiry is always overwritten, even with "" when the reply has no "expire"
            // key; commit writes synchronously.
            prefs.edit().putString(Constants.subscriptionDate, expireDate).commit();

            String subMessage = message;
            // The formatted date is appended only when an expiry came back, giving "<message> and
            // expire on <formatted date>"; otherwise the server message is shown alone.
            if (!expireDate.equalsIgnoreCase("")) {
                subMessage += " and expire on " + Time.formatDate(expireDate);
            }

            Toast.makeText(getActivity(), subMessage, Toast.LENGTH_LONG).show();

            if (requestDialog != null && requestDialog.isShowing()) {
                requestDialog.dismiss();
            }
        }
    }

    /**
     * Posts buildVerifyPayload to the stored verify link, or to its default when the key is
     * absent. When the reply reports success, a verification code is expected by SMS and later
     * handled through onEvent.
     */
    public void requestNumberVerify(String phoneNum, int carrierType, boolean cutMyBill) {
        String verifyUrl = prefs.getString(Constants.verifyNumberLink, "https://api.example/main/api/verify_number");

        JsonObjectRequest verifyReq = new JsonObjectRequest(verifyUrl, buildVerifyPayload(phoneNum, carrierType, cutMyBill), new NumberVerifyResponseListener(),
                new NumberVerifyErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(activity);
            }

        };

        // Same single-attempt, 20 000 ms policy as the other requests in this class.
        verifyReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        verifyReq.setTag(Constants.numberVerifyRequest);
        app.addToRequestQueue(verifyReq, Constants.numberVerifyRequest);

        requestDialog = new ProgressDialog(getActivity());
        requestDialog.setCancelable(true);
        requestDialog.setMessage("Verifying, please wait...");
        requestDialog.show();
    }

    class NumberVerifyErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // As with the other error listeners, the toast shows only if the progress dialog is
            // still open.
            if (requestDialog != null && requestDialog.isShowing()) {
                requestDialog.dismiss();
                Toast.makeText(context, "Can't access to sever!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class NumberVerifyResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            int result = 0;
            try {
                result = jsonObject.getInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Result 1 means the server accepted the number; any other value, including the
            // default 0 when "result" is missing, shows the server's message instead.
            if (result == 1) {//success for verification

                if (verifyDialog != null && verifyDialog.isShowing()) {
                    verifyDialog.dismiss();
                }

                Toast.makeText(context, "Please wait, you will get \nverification code via SMS soon!", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // If "message" is also missing, the JSONException is logged and no toast
                    // appears; the progress dialog is still dismissed below.
                    Toast.makeText(context, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (requestDialog != null && requestDialog.isShowing()) {
                requestDialog.dismiss();
            }
        }
    }

    class MyKyatResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            // Logs the whole response body before parsing it.
            APPLog.info("MyKyat Response", "" + jsonObject.toString());
            int result = 0;
            try {
                result = jsonObject.getInt("result");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String tranID = "";
            try {
                tranID = jsonObject.getString("t_id");
            } catch (Exception e) {
                e.printStackTrace();
            }

            int amount = 0;
            try {
                amount = jsonObject.getInt("amount");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String message = "";
            try {
                message = jsonObject.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result == 1) {
                // The signed URL is built from the amount and t_id in the server reply, not from
                // selectedAmount. If either key is missing, the defaults 0 and "" are used.
                String mykyat_url = Addon.buildSignedUrl(getActivity().getApplicationContext(), amount, tranID);

                if (requestDialog != null && requestDialog.isShowing()) {
                    requestDialog.dismiss();
                }

                try {
                    // Closes the amount picker; any exception while dismissing is ignored so the
                    // WebCall launch below still runs.
                    if (amountDialog.isShowing()) {
                        amountDialog.dismiss();
                    }
                } catch (Exception e) {

                }

                try {
                    // WebCall is started from the application context, so the NEW_TASK flag is
                    // required.
                    Intent mykyatWebCall = new Intent(getActivity(), WebCall.class);
                    mykyatWebCall.putExtra("data", mykyat_url);
                    mykyatWebCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mykyatWebCall);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // For any result other than 1, the server message is shown, which is an empty
                // toast when the key is absent.
                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                if (requestDialog != null && requestDialog.isShowing()) {
                    requestDialog.dismiss();
                }
            }
        }
    }

    class MyKyatRespnaseErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (requestDialog != null && requestDialog.isShowing()) {
                requestDialog.dismiss();
                Toast.makeText(context, "Try again!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Identity fields come from preferences, with "", 0 or false when a key is absent, plus the
     * device UDID, the amount, platform 2 and the app version code. If a put throws, the keys
     * added so far are kept and the object is still returned.
     */
    public JSONObject buildMyKyatPayload(int amount) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("google_id", prefs.getString("GOOGLE_ID", ""));
            obj.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            obj.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            obj.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            obj.put("udid", Util.getUdid(context));
            obj.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            obj.put("linked", prefs.getBoolean("LINKED", false));
            obj.put("amount", amount);
            obj.put("platform", 2);
            obj.put("version_code", Util.getVersionCode(getActivity()));
            obj.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));

            APPLog.info("MyKyat", "Prepare_ " + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Carries the same identity fields as the top-up payload, plus "package_type"; it has no
     * amount or version code.
     */
    public JSONObject buildSubscriptionPayload(String package_type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("google_id", prefs.getString("GOOGLE_ID", ""));
            obj.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            obj.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            obj.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            obj.put("udid", Util.getUdid(getActivity()));
            obj.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            obj.put("linked", prefs.getBoolean("LINKED", false));
            obj.put("platform", 2);
            obj.put("package_type", packageType);
            obj.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public JSONObject buildVerifyPayload(String phoneNum, int carrierType, boolean cutMyBill) {//option 1 for cutting the bill
        JSONObject obj = new JSONObject();
        try {
            obj.put("google_id", prefs.getString("GOOGLE_ID", ""));

            // The flag is encoded as 1 when cutMyBill is true and 2 otherwise;
            // showPhoneEntryDialog always passes true.
            if (cutMyBill) {//for cutting the bill
                obj.put("is_cut_bill", 1);
            } else {
                obj.put("is_cut_bill", 2);
            }

            obj.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            obj.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            obj.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            obj.put("udid", Util.getUdid(context));
            obj.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            obj.put("linked", prefs.getBoolean("LINKED", false));

            // A fixed prefix is prepended per carrier: carrierFlag2 with "123456" gives
            // "959972123456", and carrierFlag1 or carrierFlag4 gives "959123456". Any other
            // carrier sends no "phone_number" key, but "operator" is still set.
            if (carrierType == CarrierType.carrierFlag1) {
                obj.put("phone_number", "959" + phoneNum);
            } else if (carrierType == CarrierType.carrierFlag2) {
                obj.put("phone_number", "959972" + phoneNum);
            } else if (carrierType == CarrierType.carrierFlag4) {
                obj.put("phone_number", "959" + phoneNum);
            }

            obj.put("operator", carrierType);
            obj.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Opens the top-up amount picker. Purchase sends requestMyKyatTopup but leaves the picker
     * open; MyKyatResponseListener closes it on success.
     */
    public void showAmountPicker() {
        selectedAmount = 500;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_amount_picker, null);

        RadioGroup amountGroup = (RadioGroup) dialogView.findViewById(R.id.amount_type_group);
        amountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int l) {

                // amount1, amount2 and amount3 map to 500, 1500 and 3000; any other checked id
                // keeps the previous value.
                switch (l) {
                    case R.id.amount1:
                        selectedAmount = 500;
                        break;

                    case R.id.amount2:
                        selectedAmount = 1500;
                        break;

                    case R.id.amount3:
                        selectedAmount = 3000;
                        break;

                    default:
                        break;
                }

            }
        });

        RelativeLayout purchaseBtn = (RelativeLayout) dialogView.findViewById(R.id.purchase_btn);
        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestMyKyatTopup(selectedAmount);
            }
        });

        builder.setView(dialogView);
        amountDialog = builder.create();
        amountDialog.show();
    }

    /**
     * Sets checkingBalance before the task starts so that onBalanceCheckDone and onBalanceResult
     * take the purchase path. The check URL comes from preferences, with "" when it is absent.
     */
    public void startBalanceCheck() {
        checkingBalance = true;
        CheckBalance balance = new CheckBalance(context, this);
        balance.execute(new String[]{prefs.getString(Constants.balanceCheck, "")});
    }

    /**
     * Offline, only a toast is shown. Cancel just closes the confirmation and leaves the balance
     * dialog open for another choice.
     */
    public void confirmPurchase(final int amount) {
        if (NetworkListener.isNetworkAvailable(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Are you want to buy\n" + amount + " credit to your account?");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Starts the update, then closes the balance dialog (amountDialog) that opened
                    // this confirmation.
                    updateBalance(amount);
                    if (amountDialog.isShowing()) {
                        amountDialog.dismiss();
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            builder.create().show();
        } else {
            Toast.makeText(getActivity(), "Please, check internet connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Task parameters are, in order, the stored fill URL, the amount as a string and an empty
     * string.
     */
    public void updateBalance(int amount) {
        UpdateBalance update = new UpdateBalance(context, this);
        update.execute(new String[]{prefs.getString(Constants.balanceFill, ""), "" + amount, ""});
    }

    /**
     * Expects message to be JSON text with "result" and "message". A parse failure or a missing
     * key shows "Try again!" instead.
     */
    @Override
    public void onBalanceUpdated(String message) {
        balanceDialog.dismiss();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_alertdialog_zawgyi, null);
        TextView messageTxt = (TextView) dialogView.findViewById(R.id.message_text);
        messageTxt.setTextColor(Color.parseColor("#000000"));
        messageTxt.setTypeface(Util.getZawgyiTypeface(getActivity()));
        builder.setView(dialogView);

        try {
            JSONObject object = new JSONObject(message);
            if (object.getInt("result") == 1) {
                lastResult = object.getInt("result");
                messageTxt.setText(object.getString("message"));
                // The custom typeface is applied when Constants.isEmbed is true; that key defaults
                // to true when absent.
                if (prefs.getBoolean(Constants.isEmbed, true)) {
                    messageTxt.setTypeface(Util.getZawgyiTypeface(getActivity()));
                }
            } else {
                messageTxt.setText(object.getString("message"));
                if (prefs.getBoolean(Constants.isEmbed, true)) {
                    messageTxt.setTypeface(Util.getZawgyiTypeface(getActivity()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            messageTxt.setText("Try again!");
            if (prefs.getBoolean(Constants.isEmbed, true)) {
                messageTxt.setTypeface(Util.getZawgyiTypeface(getActivity()));
            }
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (lastResult == 1) {

                }
            }
        });

        // The result dialog can only be closed with its OK button.
        builder.setCancelable(false);
        builder.create().show();

        balanceDialog.dismiss();
    }

    @Override
    public void onBalanceUpdateDone() {
        // Creates the progress dialog that onBalanceUpdated later dismisses; it must run before
        // that callback.
        balanceDialog = ProgressDialog.show(getActivity(), "", "Updating balance...");
        balanceDialog.setCancelable(true);
    }

    @Override
    public void onBalanceResult(String message, int result) {
        balanceDialog.dismiss();

        // A result of 500 is treated as a lost connection whichever flow is active.
        if (result != 500) {
            if (checkingBalance) {

                try {
                    // On success the menu is closed and message is parsed as the balance. A
                    // non-numeric message throws NumberFormatException, which the outer catch
                    // logs, and no balance dialog appears.
                    if (result == 1) {
                        try {
                            if (mainDialog.isShowing()) {
                                mainDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        balance = Long.parseLong(message);
                        showBalanceDialog();
                    } else {
                        Toast.makeText(getActivity(), "Connection lost,try again!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    // When not in the purchase flow, the raw message is shown as the balance, for
                    // example "Your balance is 2500 Kyats"; here the result value is not checked.
                    dialogBuilder.setMessage("Your balance is " + message + " Kyats");
                    dialogBuilder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            Toast.makeText(getActivity(), "Connection lost,try again!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBalanceCheckDone() {
        // Both branches create the dialog that onBalanceResult dismisses; only the wording
        // differs.
        if (checkingBalance) {
            balanceDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            balanceDialog.setCancelable(true);
        } else {
            balanceDialog = ProgressDialog.show(getActivity(), "", "Checking balance...");
            balanceDialog.setCancelable(true);
        }
    }

    /**
     * Reuses the amount picker layout, replacing the labels with three fixed codes to dial. The
     * Call button dials the selected code and closes the picker.
     */
    public void showCallNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_amount_picker, null);

        RadioGroup amountGroup = (RadioGroup) dialogView.findViewById(R.id.amount_type_group);

        final RadioButton radioButton1 = (RadioButton) amountGroup.findViewById(R.id.amount1);
        radioButton1.setText("26.75 Bahts ( 800 Ks )");

        TextView amountTxt1 = (TextView) amountGroup.findViewById(R.id.amount_txt1);
        amountTxt1.setText("*47190256 \u101e\u102d\u102f\u102f\u1094\u1016\u102f\u102f\u1014\u1039\u1038\u1031\u1001\u105a\u1006\u102d\u102f\u102f\u1015\u102b\u104b");
        amountTxt1.setVisibility(View.VISIBLE);


        final RadioButton radioButton2 = (RadioButton) amountGroup.findViewById(R.id.amount2);
        radioButton2.setText("80.25 Bahts ( 2500 Ks )");

        TextView amountTxt2 = (TextView) amountGroup.findViewById(R.id.amount_txt2);
        amountTxt2.setText("*47190756 \u101e\u102d\u102f\u102f\u1094\u1016\u102f\u102f\u1014\u1039\u1038\u1031\u1001\u105a\u1006\u102d\u102f\u102f\u1015\u102b\u104b");
        amountTxt2.setVisibility(View.VISIBLE);


        final RadioButton radioButton3 = (RadioButton) amountGroup.findViewById(R.id.amount3);
        radioButton3.setText("101.65 Bahts ( 3400 Ks )");
        TextView amountTxt3 = (TextView) amountGroup.findViewById(R.id.amount_txt3);
        amountTxt3.setText("*47190956 \u101e\u102d\u102f\u102f\u1094\u1016\u102f\u102f\u1014\u1039\u1038\u1031\u1001\u105a\u1006\u102d\u102f\u102f\u1015\u102b\u104b\u104b");
        amountTxt3.setVisibility(View.VISIBLE);

        TextView notifyTxt = (TextView) dialogView.findViewById(R.id.notify_txt);
        notifyTxt.setVisibility(View.VISIBLE);


        // The same typeface rule as onBalanceUpdated applies: it is used when Constants.isEmbed is
        // true or absent.
        if (prefs.getBoolean(Constants.isEmbed, true)) {
            notifyTxt.setTypeface(Util.getZawgyiTypeface(getActivity()));
            amountTxt1.setTypeface(Util.getZawgyiTypeface(getActivity()));
            amountTxt2.setTypeface(Util.getZawgyiTypeface(getActivity()));
            amountTxt3.setTypeface(Util.getZawgyiTypeface(getActivity()));
        }

        notifyTxt.setText(getActivity().getApplicationContext().getResources().getString(R.string.call_message));

        // Starts with the code of the first option, so an untouched group dials that code.
        callNumber = "*47190256";
        amountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int l) {

                switch (l) {
                    case R.id.amount1:
                        callNumber = "*47190256";
                        break;

                    case R.id.amount2:
                        callNumber = "*47190756";
                        break;

                    case R.id.amount3:
                        callNumber = "*47190956";
                        break;

                    default:
                        break;
                }

            }
        });

        RelativeLayout callBtn = (RelativeLayout) dialogView.findViewById(R.id.purchase_btn);
        TextView callBtnTxt = (TextView) dialogView.findViewById(R.id.purchase_txt);
        callBtnTxt.setText("Call");
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // ACTION_CALL needs the CALL_PHONE permission; any exception, such as the one
                    // raised when that permission is denied, is logged and swallowed, and the
                    // picker still closes below.
                    Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber));
                    getActivity().startActivity(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                if (amountDialog.isShowing()) {
                    amountDialog.dismiss();
                }}catch (Exception e){

                }
            }
        });

        builder.setView(dialogView);
        amountDialog = builder.create();
        amountDialog.show();
    }

    /**
     * Shows the checked balance and lets the user pick an amount to buy; Purchase goes through
     * confirmPurchase and from there to updateBalance.
     */
    public void showBalanceDialog() {
        selectedAmount = 500;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_balance, null);

        //set displayed values
        ImageView carrier = (ImageView) dialogView.findViewById(R.id.carrier_logo);
        // The logo follows the stored CARRIER_TYPE; a value matching none of the three flags
        // leaves the layout's default image.
        if (prefs.getInt("CARRIER_TYPE", 0) == CarrierType.carrierFlag1) {
            carrier.setImageResource(R.drawable.ooredoo_logo_updated_flag);
        } else if (prefs.getInt("CARRIER_TYPE", 0) == CarrierType.carrierFlag2) {
            carrier.setImageResource(R.drawable.telenor_logo_flag);
        } else if (prefs.getInt("CARRIER_TYPE", 0) == CarrierType.carrierFlag4) {
            carrier.setImageResource(R.drawable.mecktel_icon);
        }

        // Shows "not available" when no verified number has been stored.
        String number = prefs.getString("VERIFIED_NUMBER", "not available");

        TextView numberTxt = (TextView) dialogView.findViewById(R.id.number_txt);
        TextView balanceTxt = (TextView) dialogView.findViewById(R.id.balance_txt);

        numberTxt.setText("Verified Number : " + number);
        balanceTxt.setText("Your balance : " + balance + " Kyats");

        balanceTxt.setTextColor(Color.parseColor("#000000"));

        RadioGroup amountGroup = (RadioGroup) dialogView.findViewById(R.id.amount_type_group);
        amountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int l) {

                switch (l) {
                    case R.id.amount1:
                        selectedAmount = 500;
                        break;

                    case R.id.amount2:
                        selectedAmount = 1500;
                        break;

                    case R.id.amount3:
                        selectedAmount = 3000;
                        break;

                    default:
                        break;
                }

            }
        });

        RelativeLayout purchaseBtn = (RelativeLayout) dialogView.findViewById(R.id.purchase_btn);
        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPurchase(selectedAmount);
            }
        });

        builder.setView(dialogView);
        amountDialog = builder.create();
        amountDialog.show();
    }

    /**
     * Opens phone entry for the given carrier. A non-empty input is sent through
     * requestNumberVerify with bill cutting on, and the carrier decides the prefix in
     * buildVerifyPayload.
     */
    public void showPhoneEntryDialog(final int carrierType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_phone_entry, null);

        RelativeLayout purchaseBtn = (RelativeLayout) dialogView.findViewById(R.id.purchase_btn);
        final EditText phoneNumberInput = (EditText) dialogView.findViewById(R.id.phone_number_input);

        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog closes on every click, even for empty input or no network, so a retry
                // means reopening it from the menu.
                if (phoneDialog != null) {
                    phoneDialog.dismiss();
                }

                if (!phoneNumberInput.getText().toString().equalsIgnoreCase("")) {
                    if (NetworkListener.isNetworkAvailable(context)) {
                        requestNumberVerify(phoneNumberInput.getText().toString(), carrierType, true);//option 1 is for cutting the bill.
                    } else {
                        Toast.makeText(context, "Please, check internet connection!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Please, enter your phone number!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setView(dialogView);
        phoneDialog = builder.create();
        phoneDialog.show();
    }

    /**
     * Opens the package picker for a subscription; packageType is not reset, so the dialog keeps
     * any earlier choice until a radio button is checked.
     */
    public void showSubscriptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_subscription, null);

        RadioGroup amountGroup = (RadioGroup) dialogView.findViewById(R.id.amount_type_group);
        amountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int l) {

                // amount1 maps to "audpkg1" and amount2 to "audpkg2"; other ids keep the current
                // value.
                switch (l) {
                    case R.id.amount1:
                        packageType = "audpkg1";
                        break;

                    case R.id.amount2:
                        packageType = "audpkg2";
                        break;

                    default:
                        break;
                }

            }
        });

        RelativeLayout purchaseBtn = (RelativeLayout) dialogView.findViewById(R.id.purchase_btn);
        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.trackScreen(getActivity(), "Premium Subscription amount : " + packageType);

                requestSubscription(packageType);
            }
        });

        builder.setView(dialogView);
        amountDialog = builder.create();
        amountDialog.show();
    }

    /**
     * Opens the amount picker for the carrier charge. Purchase turns the amount into a "WZ" code
     * and hands it to topupWithCode.
     */
    public void showSmsAmountDialog() {
        selectedAmount = 500;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_amount_picker, null);

        RadioGroup amountGroup = (RadioGroup) dialogView.findViewById(R.id.amount_type_group);
        amountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int l) {

                switch (l) {
                    case R.id.amount1:
                        selectedAmount = 500;
                        break;

                    case R.id.amount2:
                        selectedAmount = 1500;
                        break;

                    case R.id.amount3:
                        selectedAmount = 3000;
                        break;

                    default:
                        break;
                }

            }
        });

        RelativeLayout purchaseBtn = (RelativeLayout) dialogView.findViewById(R.id.purchase_btn);
        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, 3000 becomes "WZ3000". The billing mode is read again at click
                // time, so a preference change after the menu opened still takes effect.
                String code = "WZ" + selectedAmount;
                int mode = prefs.getInt(Constants.telenorBillingMethod, 0);
                topupWithCode(mode, code);

                amountDialog.dismiss();
            }
        });

        builder.setView(dialogView);
        amountDialog = builder.create();
        amountDialog.show();
    }

    /**
     * Shows an operator confirmation; OK opens the SMS amount picker, and Cancel (a null listener)
     * just closes the dialog.
     */
    public void showTelenorConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_operator_confirm, null);

        ImageView logo = (ImageView) dialogView.findViewById(R.id.operator_logo);
        logo.setImageResource(R.drawable.telenor_icon);

        builder.setView(dialogView);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showSmsAmountDialog();
            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    public void showMecTelConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_operator_confirm, null);

        ImageView logo = (ImageView) dialogView.findViewById(R.id.operator_logo);
        logo.setImageResource(R.drawable.mectel_logo);

        builder.setView(dialogView);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The balance check is skipped unless the stored number is both verified and on
                // carrierFlag4; a number verified on another carrier goes through phone entry
                // again.
                if (prefs.getInt("PHONE_NO_VERIFIED", 0) == 1 && prefs.getInt("CARRIER_TYPE", 0) == CarrierType.carrierFlag4) {
                    startBalanceCheck();
                } else {
                    showPhoneEntryDialog(CarrierType.carrierFlag4);
                }

            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }
}
