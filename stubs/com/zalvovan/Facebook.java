package com.zalvovan;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's Facebook sign-in and player server. Signed out, every call fails with
 * NOT_SIGNED_IN. Signed in with signIn, it answers the player's profile, takes posts, and maps the
 * Facebook IDs it knows to player IDs, leaving unknown IDs out of the map.
 */
public class Facebook {
    private static final String TAG = "Facebook";
    public static final int NOT_SIGNED_IN = 65538;

    private static FacebookProfile me = null;
    private static Map<String, String> playerIDs = new HashMap<String, String>();

    public interface RequestMyProfileListener {
        void onReceived(Result result, FacebookProfile profile);
    }

    public interface PostStatusUpdateListener {
        void onPost(Result result);
    }

    public interface RequestProfilesListener {
        void onReceived(Result result, Map<String, String> playerIDsByFacebookID);
    }

    public static class FacebookProfile {
        private final String playerID;
        private final String facebookID;
        private final String name;
        private final String profileImageURL;
        private final String profileThumbnailImageURL;

        public FacebookProfile(String playerID, String facebookID, String name, String profileImageURL, String profileThumbnailImageURL) {
            this.playerID = playerID;
            this.facebookID = facebookID;
            this.name = name;
            this.profileImageURL = profileImageURL;
            this.profileThumbnailImageURL = profileThumbnailImageURL;
        }

        public String getPlayerID() { return playerID; }
        public String getFacebookID() { return facebookID; }
        public String getName() { return name; }
        public String getProfileImageURL() { return profileImageURL; }
        public String getProfileThumbnailImageURL() { return profileThumbnailImageURL; }
    }

    /** Signs in as the given player; the map gives the player ID of each Facebook ID known. Null signs out. */
    public static void signIn(FacebookProfile profile, Map<String, String> knownPlayerIDs) {
        Log.i(TAG, "signIn " + (profile == null ? null : profile.getPlayerID()));
        me = profile;
        playerIDs = knownPlayerIDs;
    }

    private static Result result() {
        return me == null ? new Result(NOT_SIGNED_IN, "not signed in") : new Result(Result.SUCCESS, "");
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        Log.i(TAG, "requestMyProfile");
        listener.onReceived(result(), me);
    }

    public static void postStatusUpdate(String message, String name, String link, String caption, String pictureURL,
                                        Map<String, String> params, PostStatusUpdateListener listener) {
        Log.i(TAG, "postStatusUpdate " + message + " " + name + " " + link + " " + caption + " " + pictureURL + " " + params);
        listener.onPost(result());
    }

    public static void requestProfiles(List<String> facebookIDs, RequestProfilesListener listener) {
        Log.i(TAG, "requestProfiles " + facebookIDs);
        Map<String, String> found = new HashMap<String, String>();
        if (me != null) {
            for (String id : facebookIDs) {
                if (playerIDs.containsKey(id)) {
                    found.put(id, playerIDs.get(id));
                }
            }
        }
        listener.onReceived(result(), found);
    }
}
