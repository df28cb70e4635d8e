package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Facebook Graph response: the whole JSON body, or null when the request failed.
 */
public class GraphResponse {
    private final JSONObject body;

    GraphResponse(JSONObject body) {
        this.body = body;
    }

    public JSONObject getJSONObject() {
        return body;
    }
}
