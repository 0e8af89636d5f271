/*
 * Sends one SMS through the platform SmsManager while showing a progress dialog, and reacts to the
 * "sent" and "delivered" broadcasts that the send asks for. The constructor registers both
 * receivers on the activity before any send, and sendSms fires the message with pending intents
 * whose actions match those receivers' filters. Each receiver removes itself after its first
 * broadcast. The mode, recipient, body and phone number fields are read only when a broadcast
 * arrives, so they decide what follows: opening the SMS app in view mode, or a verification
 * request or status check in verify mode.
 */
package com.bit.thansin.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.bit.thansin.APPLog;
import com.bit.thansin.fragments.addon.CheckVerifyStatusHelper;

public class SMSHelper {

    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Values for setMode; mode starts as modeView, so the SMS-app fallback applies unless
     * modeVerify is set.
     */
    public static int modeView = 1;
    public static int modeVerify = 2;
    private int mode = modeView;
    /**
     * Action strings shared by the pending intents in sendSms and the receiver filters in the
     * constructor; both sides must use the same text for the reports to arrive.
     */
    String sentAction = "sent";
    String deliveredAction = "delivered";

    private String progressMessage = "Processing...";
    /**
     * Number passed to the verification helper in verify mode; it is separate from address, the
     * SMS recipient, and stays empty unless setPhoneNumber is called.
     */
    private String phoneNumber = "";
    private String body = "";
    private String address = "";
    /**
     * Kept in a field so the sent receiver can unregister it when sending fails.
     */
    private BroadcastReceiver deliveredReceiver;

    public SMSHelper(Activity activity) {
        this.activity = activity;

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setMessage(progressMessage);

        //---when the SMS has been sent---
        getActivity().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // one SMS, one report: a later helper's SMS is not reported here again
                getActivity().unregisterReceiver(this);
                String message = null;
                boolean error = true;
                // A result code not listed below leaves error true and message null, so the
                // fallback below still runs and the log shows "null".
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        message = "Message sent!";
                        error = false;

                        dismissProgress();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        message = "Error.";

                        dismissProgress();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        message = "Error: No service.";

                        dismissProgress();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        message = "Error: Null PDU.";

                        dismissProgress();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        message = "Error: Radio off.";

                        dismissProgress();
                        break;
                }
                APPLog.verbose("SMS Message","" + message);
                APPLog.verbose("SMS Message error value","" + error);

                // sending failed: no delivery report follows, so its receiver goes too; fall back
                // to the SMS app or the verification check
                if (error) {
                    getActivity().unregisterReceiver(deliveredReceiver);
                    if (getMode() == modeView) {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        sendIntent.putExtra("address", getAddress());
                        sendIntent.putExtra("sms_body", getBody());
                        getActivity().startActivity(sendIntent);
                    } else
                    if (getMode() == modeVerify) {
                        try {
                            new CheckVerifyStatusHelper(getActivity()).requestSmsCode(getPhoneNumber());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new IntentFilter(sentAction));

        //---when the SMS has been delivered---
        getActivity().registerReceiver(deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getActivity().unregisterReceiver(this);
                dismissProgress();
                // On delivery, view mode only logs, while verify mode asks the verification helper
                // to check the status of the stored phone number.
                if (getMode() == modeView) {
                    APPLog.verbose("Telenor","Fill bill completed");
                } else if (getMode() == modeVerify) {
                    try {
                        new CheckVerifyStatusHelper(getActivity()).checkVerifyStatus(getPhoneNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new IntentFilter(deliveredAction));
    }

    public Activity getActivity() {
        return activity;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Recipient and body are stored first so the sent receiver's fallback can prefill the SMS app
     * with them. Both pending intents use request code 0 with FLAG_UPDATE_CURRENT, so repeated
     * calls reuse and refresh the same two intents.
     */
    public void sendSms(String phNo, String content) {
        setAddress(phNo);
        setBody(content);

        PendingIntent sentPI = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0,
                new Intent(sentAction), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0,
                new Intent(deliveredAction), PendingIntent.FLAG_UPDATE_CURRENT);

        // The dialog is shown before the send and is dismissed by whichever receiver handles the
        // outcome; exceptions from the send are caught here.
        try {
            showProgress();
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phNo, null, content, sentPI, deliveredPI);
        } catch (Exception e) {

        }
    }

    /**
     * Only a showing dialog is dismissed; any exception from the dialog is printed rather than
     * thrown, so the receivers' remaining steps still run.
     */
    public void dismissProgress() {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Same pattern as dismissProgress: a null dialog is skipped and exceptions are printed rather
     * than thrown.
     */
    public void showProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The getters below are read by the receivers at broadcast time, not when the helper is built.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getMode() {
        return mode;
    }

    public String getBody() {
        return body;
    }

    public String getAddress() {
        return address;
    }
}
