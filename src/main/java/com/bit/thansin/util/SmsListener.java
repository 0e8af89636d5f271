/*
 * Parses each incoming SMS and, by sender and by keywords in the body, pulls out a verification
 * code or a top-up code. Codes are written to shared preferences with commit and then passed on:
 * verification codes reach the UI through an EventBus event or a local broadcast, and top-up codes
 * are read back and handed to SyncCode for filling. Senders are matched in order: two fixed
 * numbers, then two spellings of a sender name, then a configurable short code that is only
 * logged.
 */
package com.bit.thansin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import com.bit.SMSReceiveEvent;
import com.bit.thansin.APPLog;
import com.bit.thansin.async.SyncCode;

import org.greenrobot.eventbus.EventBus;

public class SmsListener extends BroadcastReceiver {

    /**
     * Reassigned from the given context on every broadcast, so it carries no state between
     * messages.
     */
    private SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = context.getSharedPreferences(
                "thansin", Context.MODE_PRIVATE);
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            //retrieve the SMS message received
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    // The "pdus" extra holds one raw PDU per message part; each part is parsed and
                    // checked on its own body, so keywords split across parts are not matched
                    // together.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                        //you can check here the sender and retrieve the message
                        String msg_from = msgs[i].getOriginatingAddress();
                        String msgBody = msgs[i].getMessageBody();

                        if (msg_from.equalsIgnoreCase("0936866777")) {
                            if (msgBody.contains("Verification") && msgBody.contains("ThanSin")) {
                                // Keeps the first run of digits: for a body "... Verification 4821
                                // ..." the lazy prefix stops before the 4, giving "4821". A body
                                // with no digits does not match, so the whole body is stored.
                                String phVer = msgBody.replaceFirst(".*?(\\d+).*", "$1");
                                preferences.edit().putString("PH_NO_VERIFICATION_CODE", phVer).commit();
                                APPLog.verbose("Message", "Phone no verification is " + phVer);

                                Intent broadCastIntent = new Intent("VERIFICATION_CODE_STATUS_MESSAGE");
                                broadCastIntent.putExtra("RECIEVER_MESSAGE", "OPEN_VERIFY_NUMBER_DIALOG");
                                // Bodies containing "Pls" go out as an EventBus event carrying the
                                // code; all others send the local broadcast asking for the
                                // verify-number dialog.
                                if (msgBody.contains("Pls")) {
                                    EventBus.getDefault().post(new SMSReceiveEvent(phVer));
                                } else {
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadCastIntent);
                                }
                            } else
                            if (msgBody.contains("Wun") && msgBody.contains("Zinn") && msgBody.contains("top-up") && msgBody.contains("code")) {
                                // Takes the text after the last space, so "... code 123456" gives
                                // "123456"; with no space, lastIndexOf returns -1 and the whole
                                // body is taken, and a trailing space gives "", which the empty
                                // check below catches.
                                String code = msgBody.substring(msgBody.lastIndexOf(" ") + 1);
                                preferences.edit().putString("CREDIT_CODE", code).commit();
                                // Read back from preferences after the synchronous commit, so the
                                // value passed on is the one stored.
                                String creditCode = preferences.getString("CREDIT_CODE", "");
                                APPLog.info("Message 1", "Not Other text " + code);
                                APPLog.info("Message 1", "Not Other text " + creditCode);

                                if (!creditCode.equalsIgnoreCase("")) {
                                    new SyncCode(context).requestCodeFill(creditCode);
                                    APPLog.verbose("code fill", "" + creditCode);
                                } else {
                                    APPLog.verbose("code fill","empty");
                                }
                            } else {
                                APPLog.info("Message 1", "Other text");
                            }
                        } else if (msg_from.equalsIgnoreCase("+95936866777")) {
                            // Same parsing as the first sender, except that a verification code
                            // always goes out as the local broadcast and unmatched bodies are not
                            // logged.
                            if (msgBody.contains("Verification") && msgBody.contains("ThanSin")) {
                                String phVer = msgBody.replaceFirst(".*?(\\d+).*", "$1");
                                preferences.edit().putString("PH_NO_VERIFICATION_CODE", phVer).commit();
                                APPLog.verbose("Message", "Phone no verification is " + phVer);

                                Intent broadCastIntent = new Intent("VERIFICATION_CODE_STATUS_MESSAGE");
                                broadCastIntent.putExtra("RECIEVER_MESSAGE", "OPEN_VERIFY_NUMBER_DIALOG");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(broadCastIntent);
                            } else
                            if (msgBody.contains("Wun") && msgBody.contains("Zinn") && msgBody.contains("top-up") && msgBody.contains("code")) {
                                String code = msgBody.substring(msgBody.lastIndexOf(" ") + 1);
                                preferences.edit().putString("CREDIT_CODE", code).commit();
                                String creditCode = preferences.getString("CREDIT_CODE", "");
                                if (!creditCode.equalsIgnoreCase("")) {
                                    new SyncCode(context).requestCodeFill(creditCode);
                                    APPLog.verbose("code fill", "" + creditCode);
                                } else {
                                    APPLog.verbose("code fill","empty");
                                }
                            }
                        } else
                        if (msg_from.equalsIgnoreCase("WunZinn") || msg_from.equalsIgnoreCase("Wun Zinn")) {
                            // This sender needs "credit" in the body instead of "top-up".
                            if (msgBody.contains("Wun") && msgBody.contains("Zinn") && msgBody.contains("credit") && msgBody.contains("code")) {
                                String code = msgBody.substring(msgBody.lastIndexOf(" ") + 1);
                                // Non-digits are removed from the last word, so "1234." becomes
                                // "1234"; a last word with no digits becomes "" and is only
                                // logged.
                                code = code.replaceAll("\\D+","");
                                preferences.edit().putString("CREDIT_CODE", code).commit();
                                String creditCode = preferences.getString("CREDIT_CODE", "");
                                if (!creditCode.equalsIgnoreCase("")) {
                                    new SyncCode(context).requestCodeFill(creditCode);
                                    APPLog.verbose("code fill", "" + creditCode);
                                } else {
                                    APPLog.verbose("code fill","empty");
                                }
                            }
                        } else
                        if (msg_from.equalsIgnoreCase(preferences.getString(Constants.shortcodeSendCentre,"6655"))) {
                            APPLog.info("Message","6655");
                        }
                    }
                } catch (Exception e) {

                    // Any exception, such as a missing "pdus" extra, ends processing of the rest
                    // of this batch and is printed.
                    e.printStackTrace();
                }
            }
        }
    }
}
