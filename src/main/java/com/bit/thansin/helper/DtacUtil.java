/*
 * Runs a phone-number identification and payment-option flow inside one Activity, using dialogs
 * and Volley JSON requests to server endpoints, and ends in a polling balance check. There are two
 * entry points: requestCheck3G, where the server reports the number and a digest that is checked
 * locally, and showPhoneDialog, where the number is typed in and then an OTP is entered. Each
 * request's response listener picks the next dialog or request, so control passes back and forth
 * between the show methods, the request and submit methods, and the inner listener classes. Shared
 * fields carry state between steps. verifyProcess selects the verify branch or the billing branch.
 * msisdn, expectedDigest and digestMatched carry the detection outcome. selectedAmount and
 * isPromotion go into every OTP-style body. The transaction id and the consent flags persist in
 * SharedPreferences. setVerifyProcess must be called before either entry point, because almost
 * every branch reads it.
 */
package com.bit.thansin.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.AppSetting;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.interfaces.OnThreadCompleteListener;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.InfoUtil;
import com.bit.thansin.util.LoadingDialog;
import com.bit.thansin.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every dialog, request and listener here is bound to the single Activity given to the
 * constructor, and every path that closes the flow calls that Activity's finish().
 */
public class DtacUtil {
    /**
     * Provides the Volley request queue and stores the nonce shared between buildPrepare3GJson and
     * the digest check in Check3GResponseListener.
     */
    private ThanSinApplication app;
    private SharedPreferences prefs;
    private Activity activity;
    private AlertDialog phoneDialog, otpDialog, optionDialog, confirmDialog, promptDialog,
            closeDialog;
    /**
     * progressDialog is shared by requestOptions, submitOtp, requestBalance and requestCheck3G.
     * Each call replaces the reference, so a listener dismisses only the most recent one.
     * notOptProgressDialog belongs only to submitOption and its two listeners.
     */
    private ProgressDialog progressDialog, notOptProgressDialog;
    /**
     * Snapshot of the last detection response, built in Check3GResponseListener and passed to
     * showConfirmDialog or handleResult.
     */
    private Dtac3GResultObj result;
    /**
     * selectedPrice holds the label of the chosen radio button. selectedAmount holds the option
     * code 1, 2 or 3, which buildOtpJson sends as "amount".
     */
    public String selectedPrice = "";
    public int selectedAmount = 0;
    public boolean verifyProcess = false;
    /**
     * Set only by handleResult on a status-1 result. The option dialog's Confirm reads it to
     * choose between a noopt submission and submitOtp("verifiedotp"). Nothing resets it, so it
     * keeps the last outcome.
     */
    private boolean digestMatched = false;
    private String expectedDigest = "";
    private String msisdn = "";
    /**
     * Overwritten from "rec_id" by the OTP and NotOPT response listeners, then handed to the
     * balance polling.
     */
    private String recId = "";
    /**
     * Decides whether dismissing phoneDialog finishes the Activity. It starts true, goes false
     * once a number is submitted, and goes back to true when the number request fails.
     */
    private boolean finishOnDismiss = true;
    /**
     * Promotion flag from the latest detection or OTP response, sent as "is_promotion" in
     * buildOtpJson.
     */
    int isPromotion = 0;

    /**
     * Passed to showConfirmDialog to choose which consent preference Accept writes and whether
     * Cancel finishes the Activity.
     */
    public static int STEP_FIRST = 1;
    public static int STEP_SECOND = 2;

    /**
     * The application context must be a ThanSinApplication, or the cast throws ClassCastException.
     * All flags and the transaction id are read from and written to the private "thansin"
     * preferences file.
     */
    public DtacUtil(Activity activity) {
        this.activity = activity;
        app = ((ThanSinApplication) getActivity().getApplicationContext());
        app.getRequestQueue();
        prefs = this.activity.getSharedPreferences("thansin", Context.MODE_PRIVATE);
    }

    /**
     * Manual-entry dialog for the verify branch, also used when detection returns an unknown
     * status. The dismiss listener closes the Activity unless a number has been submitted.
     */
    public void showPhoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dtac_phone_dialog, null);
        final EditText phoneInput = (EditText) view.findViewById(R.id.phoneEditText);
        LinearLayout submitBtn = view.findViewById(R.id.phoneSubmitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; whitespace or any other text is sent to
                // requestOptions unchanged.
                if (!phoneInput.getText().toString().equalsIgnoreCase("")) {
                    Util.submitEditText(phoneInput);
                    requestOptions(phoneInput.getText().toString() + "");
                    // This runs after the request is queued but before its response, because
                    // Volley delivers responses later on the main thread. When
                    // NumberResponseListener dismisses phoneDialog on success, the flag is already
                    // false and the Activity stays open.
                    finishOnDismiss = false;
                } else
                    InfoUtil.showMessage(getActivity(), "Please, enter phone number!");
            }
        });
        builder.setView(view);
        phoneDialog = builder.create();
        phoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Fires on every dismiss: back press, touch outside, or the programmatic dismiss
                // after a successful number request.
                if (finishOnDismiss) {
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        phoneDialog.show();
    }

    /**
     * Consent dialog shown before a status-1 detection result is acted on, but only while the
     * matching preference flag is unset.
     */
    public void showConfirmDialog(final int step, final Dtac3GResultObj resultObj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.check_cp_result_dialog, null);
        TextView text = (TextView) view.findViewById(R.id.textMsg);
        text.setText(getActivity().getResources().getString(R.string.consent_msg));
        builder.setView(view);
        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.dismiss();
                // Accepting hands the stored result to handleResult and persists the flag. From
                // then on, Check3GResponseListener skips this dialog for the same branch.
                if (step == STEP_FIRST) {
                    handleResult(resultObj);
                    prefs.edit().putBoolean(Constants.showConsentMsgInVerify, true).commit();
                } else if (step == STEP_SECOND) {
                    handleResult(resultObj);
                    prefs.edit().putBoolean(Constants.showConsentMsgInBill, true).commit();
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.dismiss();
                // Cancel finishes the Activity only in the verify step. In the billing step the
                // dialog just closes and the flow stops there.
                if (step == STEP_FIRST) {
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Manual-entry dialog for the billing branch that shows a message above the input. Unlike
     * showPhoneDialog, dismissing it never finishes the Activity and it leaves finishOnDismiss
     * unchanged.
     */
    public void showPromptDialog(int promptType, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dtac_prompt, null);
        TextView text = (TextView) view.findViewById(R.id.messageText);
        text.setText(message);
        final EditText phoneInput = (EditText) view.findViewById(R.id.phoneEditText);
        LinearLayout submitBtn = view.findViewById(R.id.promptSubmitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same empty-only check as the phone dialog. The request is queued before the
                // keyboard helper runs.
                if (!phoneInput.getText().toString().equalsIgnoreCase("")) {
                    requestOptions(phoneInput.getText().toString() + "");
                    Util.submitEditText(phoneInput);
                } else {
                    InfoUtil.showMessage(getActivity(), "Please , enter phone number!");
                }
            }
        });
        builder.setView(view);
        promptDialog = builder.create();
        promptDialog.show();
    }

    /**
     * Shows a LoadingDialog with a 5000 ms countdown and calls requestBalance when the loading
     * reports completion to BalanceCheckCompleteListener. Because CheckDtacBalanceResponseListener
     * calls back here on result 0, this forms a polling loop that repeats until a non-zero result
     * or a network error arrives.
     */
    public void startBalanceCheck(Activity activity, final String message, final String recId) {
        LoadingDialog loading = new LoadingDialog(activity,
                new BalanceCheckCompleteListener(message, recId));
        loading.setDismissible(true);
        loading.setLoadingMessage(message);
        loading.showLoading();
        loading.startCountdown(5000L);
    }

    /**
     * Acts on a detection result. Status 1 checks the digest, status 2 shows the not-subscribed
     * dialog, and any other status, including 0 when "result" was missing, falls back to manual
     * number entry.
     */
    public void handleResult(Dtac3GResultObj result) {
        if (result.statusCode == 1) {
            try {
                // An option dialog from an earlier pass may still be open. The try absorbs the
                // NullPointerException when none was ever shown.
                optionDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hex digests are compared without regard to case. On a mismatch only digestMatched is
            // cleared and no further dialog appears.
            if (result.digest.equalsIgnoreCase(expectedDigest)) {
                digestMatched = true;
                // The verify branch submits the detected msisdn straight away. The billing branch
                // first offers the amount options, showing the server's message only when the
                // result is flagged as a promotion.
                if (verifyProcess)
                    submitOption("noopt", msisdn + "");
                else {
                    if (result.isPromotion == 1)
                        showOptionDialog(true, result.statusMessage, "");
                    else
                        showOptionDialog(false, "Promotion message!", "");
                }
            } else {
                digestMatched = false;
            }

        } else if (result.statusCode == 2) {
            // Status 2 shows the close dialog, and closing it finishes the Activity only in the
            // verify branch.
            if (verifyProcess)
                showCloseDialog(true);
            else
                showCloseDialog(false);
        } else {
            try {
                optionDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (verifyProcess) {
                showPhoneDialog();
            } else {
                // The prompt shows the last selected price label as its message. For example,
                // after choosing option2500 it reads "80.25 Bahts ( 2500 Ks )"; if the option
                // dialog was never shown it is empty.
                showPromptDialog(selectedAmount, selectedPrice);
            }
        }
    }

    /**
     * The URL is the stored base, or the built-in default, plus "/" and the raw phone text. For
     * example, base and "0812345678" give base + "/0812345678". The body is buildBaseJson, so no
     * amount is sent.
     */
    public void requestOptions(String phone) {
        String url = prefs.getString(Constants.requestOtp,
                "https://api.example/app/api_mconnect/dtac_request_opt") + "/"
                + phone;
        // Volley sends this as a POST because the JSON body is non-null. Both listeners run on the
        // main thread.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                buildBaseJson(), new NumberResponseListener(),
                new NumberErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getActivity());
            }
        };

        // A 20000 ms timeout with 0 retries means the request is sent exactly once. A timeout
        // reaches NumberErrorListener.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag(Constants.dtacNumberRequest);
        app.addToRequestQueue(jsonRequest, Constants.dtacNumberRequest);
        // The progress dialog is cancelable. If the user cancels it, the error listener later sees
        // it is not showing and skips its toast.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading , please wait ...");
        progressDialog.show();
    }

    /**
     * Submits an option, with the URL built as base/option/value; for example,
     * submitOption("noopt", msisdn) gives base + "/noopt/" + msisdn. The body comes from
     * buildOtpJson, so it carries the current amount, verify_process and is_promotion. It uses its
     * own progress dialog and the NotOPT listeners.
     */
    public void submitOption(String option, String value) {
        String url = prefs.getString(Constants.submitOtp,
                "https://api.example/app/api_mconnect/dtac_submit_opt") + "/" + option
                + "/" + value;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                buildOtpJson(), new NotOPTResponseListener(),
                new NotOPTErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getActivity());
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag(Constants.otpRequest);
        app.addToRequestQueue(jsonRequest, Constants.otpRequest);
        notOptProgressDialog = new ProgressDialog(activity);
        notOptProgressDialog.setCancelable(true);
        notOptProgressDialog.setMessage("Loading , please wait ...");
        notOptProgressDialog.show();
        APPLog.verbose("OTP Url Info", url);
    }

    /**
     * Must be set before requestCheck3G or showPhoneDialog. Nearly every listener branches on it,
     * and buildOtpJson sends it as "verify_process".
     */
    public void setVerifyProcess(boolean verifyProcess) {
        this.verifyProcess = verifyProcess;
    }

    /**
     * Offers three amount options and a consent line. Confirm submits either the detected number
     * or the "verifiedotp" code, depending on digestMatched.
     */
    public void showOptionDialog(boolean withMessage, String message, String recId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dtac_click_option, null);
        TextView promotionText = (TextView) view.findViewById(R.id.promotionMsg);
        if (withMessage) {
            promotionText.setVisibility(View.VISIBLE);
            promotionText.setText(message);
        } else
            promotionText.setVisibility(View.GONE);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.radioGroup);
        final RadioButton price800Radio = (RadioButton) group
                .findViewById(R.id.option800);
        // Radio labels are set in code, and the same strings become selectedPrice when an option
        // is chosen.
        price800Radio.setText("26.75 Bahts" + " ( 800 Ks )");
        final RadioButton price2500Radio = (RadioButton) group
                .findViewById(R.id.option2500);
        price2500Radio.setText("80.25 Bahts" + " ( 2500 Ks )");
        final RadioButton price3400Radio = (RadioButton) group
                .findViewById(R.id.option3400);
        price3400Radio.setText("101.65 Bahts" + " ( 3400 Ks )");
        TextView consentMsg = (TextView) view.findViewById(R.id.consentMsg);
        consentMsg.setVisibility(View.VISIBLE);
        // The flag defaults to true, so the Util typeface is applied unless the preference was
        // explicitly stored as false.
        if(prefs.getBoolean(Constants.isEmbed,true)){
            consentMsg.setTypeface(Util.getZawgyiTypeface(getActivity()));
        }
        consentMsg.setText(getActivity().getApplicationContext().getResources()
                .getString(R.string.verification_consent_msg_one_line));
        // Presets the values to the first option. The change listener fires only on a change, so
        // Confirm without touching the radios still sends amount 1 with its matching label.
        selectedPrice = price800Radio.getText().toString();
        selectedAmount = 1;
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids not listed leave the previous price and amount unchanged.
                switch (checkedId) {
                    case R.id.option800:
                        selectedPrice = price800Radio.getText().toString();
                        selectedAmount = 1; // 26.75
                        break;
                    case R.id.option2500:
                        selectedPrice = price2500Radio.getText().toString();
                        selectedAmount = 2;// 80.25
                        break;
                    case R.id.option3400:
                        selectedPrice = price3400Radio.getText().toString();
                        selectedAmount = 3;// 101.65
                        break;

                }

            }
        });
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                optionDialog.dismiss();
                // On the detection path a matched digest sends noopt with msisdn. Otherwise
                // submitOtp("verifiedotp") reuses the stored transaction id. For example, on the
                // manual path txid "abc" saved by NumberResponseListener gives base +
                // "/verifiedotp/abc".
                if (digestMatched)
                    submitOption("noopt", msisdn + "");
                else
                    submitOtp("verifiedotp");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes only this dialog and leaves the Activity open.
                optionDialog.dismiss();

            }
        });
        builder.setView(view);
        optionDialog = builder.create();
        optionDialog.show();
    }

    /**
     * Shown after a successful number request. The entered code goes to submitOtp together with
     * the transaction id stored in preferences.
     */
    public void showOtpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dtac_prompt_otp, null);
        final EditText otpInput = (EditText) view.findViewById(R.id.otpEditText);
        LinearLayout submitBtn = (LinearLayout) view.findViewById(R.id.otpSubmitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!otpInput.getText().toString().equalsIgnoreCase("")) {
                    Util.submitEditText(otpInput);
                    submitOtp(otpInput.getText().toString() + "");
                } else
                    InfoUtil.showMessage(getActivity(), "Please , enter OPT code!");

            }
        });
        builder.setView(view);
        otpDialog = builder.create();
        otpDialog.show();
    }

    /**
     * The transaction id defaults to an empty string, in which case the URL ends with "/". For
     * example, code "1234" and id "abc" give base + "/1234/abc".
     */
    public void submitOtp(String selectedOtp) {
        String transactionId = prefs.getString(Constants.transactionId, "");
        String baseUrl = prefs.getString(Constants.submitOtp,
                "https://api.example/app/api_mconnect/dtac_submit_opt");
        String url = baseUrl + "/" + selectedOtp
                + "/" + transactionId;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                buildOtpJson(), new OTPResponseListener(),
                new OTPErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getActivity());
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag(Constants.otpRequest);
        app.addToRequestQueue(jsonRequest, Constants.otpRequest);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading , please wait ...");
        progressDialog.show();
        // The full url carries the entered code, so only the base is logged
        APPLog.verbose("Fill OTP Url Info", baseUrl);
    }

    /**
     * The URL is the stored or default base with no path suffix, and rec_id travels in the body.
     * The caller's message becomes the progress text.
     */
    public void requestBalance(String message, String recId) {
        String url = prefs.getString(Constants.checkBalanceDtac,
                "https://api.example/app/api/dtac_checking_balance");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                buildBalanceJson(recId),
                new CheckDtacBalanceResponseListener(),
                new CheckDtacBalanceErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getActivity());
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag(Constants.checkDtacBalanceRequest);
        app.addToRequestQueue(jsonRequest, Constants.checkDtacBalanceRequest);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(message);
        progressDialog.show();
        APPLog.verbose("Dtac Banlance request Url", "" + url);
    }

    /**
     * Tells the user the number is not subscribed. Close, back and touch outside all end in the
     * dismiss listener, which finishes the Activity only when finishActivity is true.
     */
    public void showCloseDialog(final boolean finishActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.check_cp_result_dialog, null);
        TextView text = (TextView) view.findViewById(R.id.textMsg);
        text.setText(getActivity().getResources().getString(R.string.consent_not_subscribe_msg));
        builder.setView(view);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeDialog.dismiss();
            }
        });
        closeDialog = builder.create();
        closeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishActivity)
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            }
        });
        closeDialog.show();
    }

    /**
     * A network error ends the balance polling, since nothing reschedules it. The toast appears
     * only if the progress dialog is still showing.
     */
    class CheckDtacBalanceErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Toast.makeText(activity, "Can't access to sever!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each of the next two fields keeps its default when its key is absent. A missing "result"
     * therefore counts as 0 and schedules another poll, with an empty message as the loading text.
     */
    class CheckDtacBalanceResponseListener implements
            Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            int result = 0;
            String message = "";
            try {
                result = response.getInt("result");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                message = response.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Results 1, 2, 3 and any other non-zero value all show the server message the same
            // way. Only 0 continues polling.
            if (result == 1) {
                InfoUtil.showStyledMessage(getActivity(), prefs, message + "");

            } else if (result == 2) {
                InfoUtil.showStyledMessage(getActivity(), prefs, message + "");
            } else if (result == 3) {
                InfoUtil.showStyledMessage(getActivity(), prefs, message + "");
            } else if (result == 0) {
                // Balance not settled yet, check again after a delay
                startBalanceCheck(activity, message, recId);
            } else {
                InfoUtil.showStyledMessage(getActivity(), prefs, message + "");
            }
            APPLog.verbose("Dtac balance response", response.toString());
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Carries the message and rec id into the next requestBalance call. The result string passed
     * by LoadingDialog is ignored.
     */
    public class BalanceCheckCompleteListener implements OnThreadCompleteListener {
        String message;
        String recId;

        public BalanceCheckCompleteListener(String message, String recId) {
            this.message = message;
            this.recId = recId;
        }

        @Override
        public void onThreadComplete(String result) {
            requestBalance(message, recId);
        }

    }

    class OTPErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Toast.makeText(activity, "Can't access to sever!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles both a typed OTP and the "verifiedotp" submission from the option dialog. Missing
     * keys keep their defaults, so a response without "result" reaches the final else branch.
     */
    class OTPResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            int result = 0;
            String message = "";
            String dtacMessage = "";
            int promotion = 0;
            try {
                result = response.getInt("result");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                message = response.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                promotion = response.getInt("is_promotion");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            try {
                dtacMessage = response.getString("dtac_message");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                // recId changes only when "rec_id" is present; otherwise it keeps its previous
                // value.
                recId = response.getString("rec_id");
            } catch (JSONException e) {
                e.printStackTrace();

            }
            if (result == 1) {
                // On verify success the SHOW_DTAC_VERIFY_NO flag is persisted as false before the
                // message is shown.
                if (verifyProcess) {
                    prefs.edit()
                    .putBoolean("SHOW_DTAC_VERIFY_NO", false)
                    .commit();
                    InfoUtil.showStyledMessage(getActivity(), prefs, message + "");
                }

                // On billing success the amount options are offered. isPromotion is recorded so
                // the next buildOtpJson body reflects this response.
                if (!verifyProcess) {
                    if (promotion == 1) {
                        showOptionDialog(true, dtacMessage, "");
                        isPromotion = 1;
                    } else {
                        showOptionDialog(false, dtacMessage, "");
                        isPromotion = 0;
                    }

                }
                // otpDialog is null when no OTP dialog was ever shown, for example when the
                // submission came from the option dialog; the try absorbs that case.
                try {
                    otpDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result == 2) {
                if (verifyProcess)
                    showCloseDialog(true);
                else
                    showCloseDialog(false);
            } else if (result == 10) {
                if (!verifyProcess)
                    startBalanceCheck(activity, message, recId);
                else
                    InfoUtil.showStyledMessage(getActivity(), prefs, message + "");
                prefs.edit().putString(Constants.transactionId, "").commit();
            } else {
                InfoUtil.showMessage(getActivity(), "" + message);
            }
            APPLog.verbose("Fill Value otp response", response.toString());
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Restores finishOnDismiss so that closing the phone dialog after a failed request finishes
     * the Activity.
     */
    class NumberErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            finishOnDismiss = true;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Toast.makeText(activity, "Can't access to sever!",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * A response without "txid" stores an empty string, which later leaves submitOtp's URL ending
     * in "/".
     */
    class NumberResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            int result = 0;
            String message = "";
            String txid = "";
            try {
                result = response.getInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                message = response.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                txid = response.getString("txid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (result == 1) {

                // The number may have come from either phoneDialog or promptDialog, so both are
                // dismissed. The one never created throws a NullPointerException, which is caught.
                try {
                    phoneDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    promptDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                InfoUtil.showSuccess(getActivity(), message + "");
                // The id is written before the OTP dialog opens, because submitOtp reads it back
                // from preferences rather than from a field.
                prefs.edit().putString(Constants.transactionId, txid).commit();
                showOtpDialog();

            } else {
                // On failure, the phone dialog stays open for another attempt, and dismissing it
                // now finishes the Activity.
                InfoUtil.showMessage(getActivity(), message + "");
                finishOnDismiss = true;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * A detection network error only dismisses the spinner and toasts. It does not fall back to
     * manual entry.
     */
    class Check3GErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Toast.makeText(activity, "Can't access to sever!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses the detection response, computes the digest expected for the returned msisdn, and
     * routes the result through the consent dialog or handleResult.
     */
    class Check3GResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            APPLog.verbose("DTAC 3G Response", response.toString());
            int result = 0;
            String digest = "";
            String dtacMessage = "";
            int promotion = 0;

            try {
                result = response.getInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // msisdn changes only when the key is present; otherwise it keeps its earlier
                // value, initially empty.
                msisdn = response.getString("msisdn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                digest = response.getString("digest");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                dtacMessage = response.getString("dtac_message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                promotion = response.getInt("is_promotion");
                isPromotion = promotion;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Digest the server is expected to send back for this number and nonce
            expectedDigest = AppSetting
                    .digestHex(msisdn
                            + app.getNonce()
                            + AppSetting.hexToString(getActivity()
                            .getResources().getString(R.string.payment_code_msg)), getActivity());
            // The nonce in expectedDigest is read from app when this response arrives.
            // buildPrepare3GJson replaces it on every requestCheck3G, so the check uses whichever
            // nonce is current. The fields are then copied into one result object so the confirm
            // dialog can pass it on later.
            DtacUtil.this.result = new Dtac3GResultObj();
            DtacUtil.this.result.statusCode = result;
            DtacUtil.this.result.digest = digest;
            DtacUtil.this.result.statusMessage = dtacMessage;
            DtacUtil.this.result.isPromotion = promotion;
            DtacUtil.this.result.msisdn = msisdn;
            // The consent dialog appears only for status 1 while the branch's flag is unset. For
            // example, on a first billing run with result 1 and showConsentMsgInBill false,
            // STEP_SECOND is shown; after Accept, later runs call handleResult directly.
            if (verifyProcess) {
                if (!prefs.getBoolean(Constants.showConsentMsgInVerify, false)) {
                    if (result == 1) {
                        showConfirmDialog(STEP_FIRST, DtacUtil.this.result);
                    } else {
                        handleResult(DtacUtil.this.result);
                    }
                } else {
                    handleResult(DtacUtil.this.result);
                }
            } else {
                if (!prefs.getBoolean(Constants.showConsentMsgInBill, false)) {
                    if (result == 1) {
                        showConfirmDialog(STEP_SECOND, DtacUtil.this.result);
                    } else {
                        handleResult(DtacUtil.this.result);
                    }
                } else {
                    handleResult(DtacUtil.this.result);
                }

            }
            // Runs after any dialog for the result has been shown, so the spinner closes even if a
            // consent or option dialog is now open.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Account fields come from preferences with empty, 0 or false defaults. If a put throws
     * JSONException, the partly filled object is still returned and sent.
     */
    public JSONObject buildBalanceJson(String rec) {
        JSONObject obj = new JSONObject();
        try {

            obj.put("google_id", prefs.getString("GOOGLE_ID", ""));
            obj.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            obj.put("email",	prefs.getString("WUNZINN_ACC_EMAIL", ""));
            obj.put("facebook_id",
                    prefs.getString("FACEBOOK_ID", ""));
            obj.put("udid",
                    Util.getUdid(activity));
            obj.put("login_type",
                    prefs.getInt("LOGIN_IN_TYPE", 0));
            obj.put("linked", prefs.getBoolean("LINKED", false));
            obj.put("platform", 2);
            obj.put("sub_id", prefs.getString("MCONNECT_ID", "") + "");
            obj.put("rec_id", rec);
            APPLog.verbose("Dtac Banlance request json", obj.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return obj;
    }

    /**
     * Entry point of the detection path. Building the body generates a new nonce, which the
     * response listener later uses in the digest check.
     */
    public void requestCheck3G() {
        String url = prefs.getString(Constants.check3gLink,
                "https://www.store.example/app/api/dtac");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                buildPrepare3GJson(), new Check3GResponseListener(),
                new Check3GErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getActivity());
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag(Constants.check3gRequest);
        app.addToRequestQueue(jsonRequest, Constants.check3gRequest);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading , please wait ...");
        progressDialog.show();
    }

    /**
     * Has a side effect: each call stores a new random nonce on app. Calling it outside
     * requestCheck3G would change the value used for the next digest check.
     */
    public JSONObject buildPrepare3GJson() {
        JSONObject obj = new JSONObject();
        try {

            obj.put("google_id", prefs.getString("GOOGLE_ID", ""));
            obj.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            obj.put("email",	prefs.getString("WUNZINN_ACC_EMAIL", ""));
            obj.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            obj.put("udid", Util.getUdid(activity));
            obj.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            obj.put("linked", prefs.getBoolean("LINKED", false));
            obj.put("platform", 2);
            // The nonce is stored before being put into the body, so the request and the later
            // digest computation use the same string.
            app.setNonce("" + AppSetting.generateRandomNumber());
            obj.put("nonce", app.getNonce() + "");
            obj.put("sub_id", prefs.getString("MCONNECT_ID", "") + "");
            APPLog.verbose("DTAC 3G Prepare", obj.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return obj;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Minimal account body used for the number request; it carries no amount, nonce or rec_id.
     */
    public JSONObject buildBaseJson() {
        JSONObject obj = new JSONObject();
        try {

            obj.put("google_id", prefs.getString("GOOGLE_ID", ""));
            obj.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            obj.put("email",	prefs.getString("WUNZINN_ACC_EMAIL", ""));
            obj.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            obj.put("udid", Util.getUdid(activity));
            obj.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            obj.put("linked", prefs.getBoolean("LINKED", false));
            obj.put("platform", 2);
            obj.put("sub_id", prefs.getString("MCONNECT_ID", "") + "");

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return obj;
    }

    /**
     * Reads selectedAmount, verifyProcess and isPromotion at call time, so an option must be
     * chosen before submitOption or submitOtp builds this body. For example, option3400 sends
     * "amount": 3.
     */
    public JSONObject buildOtpJson() {
        JSONObject obj = new JSONObject();
        try {

            obj.put("google_id", prefs.getString("GOOGLE_ID", ""));
            obj.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            obj.put("email",	prefs.getString("WUNZINN_ACC_EMAIL", ""));
            obj.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            obj.put("udid", Util.getUdid(activity));
            obj.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            obj.put("linked", prefs.getBoolean("LINKED", false));
            obj.put("platform", 2);
            obj.put("amount", selectedAmount);
            obj.put("verify_process", verifyProcess);
            obj.put("is_promotion", isPromotion);
            obj.put("sub_id", prefs.getString("MCONNECT_ID", "") + "");
            APPLog.verbose("Fill OTP Info", obj.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return obj;
    }

    /**
     * Tied to notOptProgressDialog rather than the shared progressDialog, so it reacts only to
     * submitOption requests.
     */
    class NotOPTErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (notOptProgressDialog != null
                    && notOptProgressDialog.isShowing()) {
                notOptProgressDialog.dismiss();
                Toast.makeText(activity, "Can't access to sever!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Missing keys keep their defaults, and recId is overwritten only when "rec_id" is present.
     */
    class NotOPTResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            int result = 0;
            String message = "";
            try {
                result = response.getInt("result");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                message = response.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                recId = response.getString("rec_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Result 1 branches the same way as result 10 in OTPResponseListener: billing starts
            // balance polling with the new recId, and verify shows the message.
            if (result == 1) {
                if (!verifyProcess)
                    startBalanceCheck(activity, message, recId);
                else
                    InfoUtil.showStyledMessage(getActivity(), prefs, message + "");

                prefs.edit().putString(Constants.transactionId, "").commit();
                if (verifyProcess) {
                    prefs.edit()
                    .putBoolean("SHOW_DTAC_VERIFY_NO", false)
                    .commit();
                }
                // On the detection path no OTP dialog exists, so dismiss throws a
                // NullPointerException that is caught here.
                try {
                    otpDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                InfoUtil.showMessage(getActivity(), message + "");
            }
            if (notOptProgressDialog != null
                    && notOptProgressDialog.isShowing()) {
                notOptProgressDialog.dismiss();
            }
        }
    }
}
