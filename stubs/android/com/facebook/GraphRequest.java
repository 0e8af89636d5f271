// Stand-in for the Facebook Android SDK's com.facebook.GraphRequest (not the SDK itself): a "/me"
// request answers with the requested fields of the local account (FacebookSdk.getLocalAccount)
// when the token is that account's, on the main thread as the SDK does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Reads the local account with no network call, unlike the SDK, which sends an HTTP request to
     * the Graph API; a token of another user gives a null object and no error.
     */
    public GraphResponse executeAndWait() {
        JSONObject me = null;
        JSONObject account = FacebookSdk.getLocalAccount();
        if (accessToken != null && accessToken.getUserId().equals(account.optString("id"))) {
            me = new JSONObject();
            String fields = parameters.getString("fields");
            for (String field : (fields == null ? "id,name" : "id," + fields).split(",")) {
                try {
                    me.putOpt(field.trim(), account.opt(field.trim()));
                } catch (JSONException e) {
                    throw new FacebookException(e.toString());
                }
            }
        }
        return new GraphResponse(me);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeAndWait();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }
}
