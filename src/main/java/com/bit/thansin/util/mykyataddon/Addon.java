/*
 * Builds a signed payment URL. The amount, callback URL and msisdn are joined into one string,
 * which HmacSha1Signature RSA-encrypts and hex-encodes. An HMAC-SHA1 checksum of that result is
 * then taken, and both values are appended as query parameters to a base link.
 */
package com.bit.thansin.util.mykyataddon;

import android.content.Context;
import android.content.SharedPreferences;

import com.bit.thansin.APPLog;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;

import java.io.IOException;

public class Addon {
    public static String buildSignedUrl(Context context, int amount, String msisdn) {
        // For amount 500 this gives "MMK~500~" followed by the callback URL, "~" and the msisdn.
        String totalHashData = "MMK~" + amount + "~" + Util.buildCallbackUrl(context) + "~" + msisdn;
        String rsaHashData = "";

        try {
            // encryptRsa returns null when encryption fails rather than throwing.
            rsaHashData = HmacSha1Signature.encryptRsa(context, totalHashData);

        } catch (IOException e) {
            e.printStackTrace();
        }

        APPLog.info("Request Data", "" + totalHashData);
        APPLog.info("Request Encrypted Data", "" + rsaHashData);

        // The checksum covers the encrypted hex string, not the plain data.
        String checkSum = HmacSha1Signature.hmacSha1Safe(rsaHashData, "YOUR_HMAC_KEY");

        APPLog.info("Request Checksum Value", "" + checkSum);

        return buildPaymentUrl(context, rsaHashData, checkSum);
    }

    public static String buildPaymentUrl(Context context, String rsaHashedData, String checkSum) {
        SharedPreferences prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        // A stored link replaces the default and is prepended as is, so it must end in a query
        // separator as the default does.
        String mykyatLink = prefs.getString(Constants.mykyatsApiLink, "https://service.mykyat.com/MobiliserHubPrd/rest/payBymyKyat?");

        String app_id = "YOUR_APP_ID";

        String urlStr = "appId=" + app_id + "&terminalId=1&providerId=myKyat&data=" + rsaHashedData + "&checkSum=" + checkSum;

        urlStr = mykyatLink + urlStr;

        return urlStr;
    }

}
