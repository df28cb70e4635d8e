package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Facebook Graph request: the friends request pages through the token's friends
 * by the "limit" and "after" parameters and answers on the main thread. Signed out, it answers a
 * null array.
 */
public class GraphRequest {
    private static final String TAG = "GraphRequest";

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray array, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONArrayCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONArrayCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Log.i(TAG, "me/friends " + parameters);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null) {
                callback.onCompleted(null, new GraphResponse(null));
                return;
            }
            try {
                JSONObject page = friendsPage();
                callback.onCompleted(page.getJSONArray("data"), new GraphResponse(page));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The after cursor is the index of the first friend of the next page. */
    private JSONObject friendsPage() throws JSONException {
        int from = Integer.parseInt(parameters.getString("after", "0"));
        int to = Math.min(token.friends.length(), from + parameters.getInt("limit", 25));
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++) {
            data.put(token.friends.get(i));
        }
        JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("after", String.valueOf(to)));
        if (to < token.friends.length()) {
            paging.put("next", "me/friends?limit=" + (to - from) + "&after=" + to);
        }
        return new JSONObject().put("data", data).put("paging", paging);
    }
}
