/*
 * Sends a JSON object as a UTF-8 POST body with an authorization header and returns the response
 * body as a string, or an empty string on any non-200 status or exception.
 */
package com.bit.thansin.util;

import android.content.Context;

import com.bit.thansin.R;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HTTPPost {

    private String logTag = "HTTP";

    public String postJson(JSONObject jsonObject, String url, Context mContext) {
        String responseJson = "";

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);

            // The header name comes from the auth_header string resource and its value from
            // Util.buildAuthHeader.
            httppost.setHeader(mContext.getResources().getString(R.string.auth_header), Util.buildAuthHeader(mContext));
            httppost.setHeader("Content-Type", "application/json");

            httppost.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes("UTF8")));

            HttpResponse response = httpClient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == 200) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                response.getEntity().writeTo(output);
                // ByteArrayOutputStream.toString decodes with the platform default charset, not
                // with the response's declared one.
                responseJson = output.toString();

            } else {
                responseJson = "";

            }

        } catch (Exception e) {
            // Exceptions are only printed, so callers get the same empty string as for a non-200
            // status or an empty body.
            e.printStackTrace();
        }

        return responseJson;
    }

}
