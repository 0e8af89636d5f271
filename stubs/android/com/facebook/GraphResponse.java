// Stand-in for the Facebook Android SDK's com.facebook.GraphResponse (not the SDK itself).
package com.facebook;

import org.json.JSONObject;

/**
 * Carries only the JSON object, with no error or connection, unlike the SDK's response.
 */
public class GraphResponse {

    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
