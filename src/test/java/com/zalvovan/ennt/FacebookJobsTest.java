/*
 * Tests the Facebook facade's profile, posting and friends paging, reading its answers from
 * NativeSide.calls and from log lines. Each test starts from an empty call list, a fresh
 * GameActivity, a token holding 60 friends, and a sign-in that maps two of them to player ids.
 * Friends requests go through reflection and then wait, because GraphRequest answers on the main
 * looper.
 */
package com.zalvovan.ennt;

import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeSide;
import com.facebook.AccessToken;
import com.zalvovan.Facebook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Facebook profile, posts and friends, signed in or out of the sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
    /**
     * These fields reappear in this same order in OnRequestMyProfile.
     */
    private static final Facebook.FacebookProfile ME = new Facebook.FacebookProfile("p-me", "f-me", "Me", "http://img/me", "http://thumb/me");

    @Before
    public void start() throws Exception {
        // calls is a static list shared by all tests, so it is cleared before each one.
        NativeSide.calls.clear();
        ZalvovanSFacebook.Initialize(Robolectric.buildActivity(GameActivity.class).setup().get());
        // Only f0 has a picture. f1 to f59 have names only, so their entries end with an empty
        // picture field.
        JSONArray friends = new JSONArray().put(new JSONObject().put("id", "f0").put("name", "n0")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://pic/0"))));
        for (int i = 1; i < 60; i++) {
            friends.put(new JSONObject().put("id", "f" + i).put("name", "n" + i));
        }
        AccessToken.setCurrentAccessToken(new AccessToken("f-me", friends));
        // f0 and f52 get player ids, which appear as a fourth field in their entries.
        Facebook.signIn(ME, Map.of("f0", "p0", "f52", "p52"));
    }

    /** Calls the private entry point as JNI does, then runs the main looper for the Graph answer. */
    private static String requestFriends(int count, String after) throws Exception {
        Method request = ZalvovanSFacebook.class.getDeclaredMethod("requestFriendsForFacebook", int.class, String.class);
        request.setAccessible(true);
        request.invoke(null, count, after);
        // Counted after invoking; the method waits for a new entry and returns the first one
        // added.
        int before = NativeSide.calls.size();
        NativeSide.idleUntil(() -> NativeSide.calls.size() > before);
        return NativeSide.calls.get(before);
    }

    @Test
    public void myProfileSignedInAndOut() {
        ZalvovanSFacebook.requestMyProfile();
        // Signing in with null signs out while the token stays in place.
        Facebook.signIn(null, Map.of());
        ZalvovanSFacebook.requestMyProfile();
        assertEquals(List.of("OnRequestMyProfile(true, [p-me, f-me, Me, http://img/me, http://thumb/me])", "OnRequestMyProfile(false, null)"), NativeSide.calls);
    }

    @Test
    public void postsReachTheShareDialogAndTheStatusUpdate() {
        ZalvovanSFacebook.postFeed("hi", "http://forum.example/1");
        // The text passed to postFeedUUI does not appear in the status update logged below; that
        // message is fixed.
        ZalvovanSFacebook.postFeedUUI("ignored");
        assertEquals("show WEB http://forum.example/1 \"hi\" on GameActivity", ShadowLog.getLogsForTag("ShareDialog").get(0).msg);
        assertEquals("postStatusUpdate null null http://forum.example/game/lineageII?languageCd=ko_KR null null {description=LineageII revolution testChar Level 10 - server}",
                ShadowLog.getLogsForTag("Facebook").get(1).msg);
    }

    @Test
    public void friendsArePagedWithTheirPlayerIDs() throws Exception {
        // Asks for 55 of the 60 friends. The answer ends with 55, the index of the next unsent
        // friend, and only f0 and f52 carry player ids.
        String first = requestFriends(55, "");
        assertTrue(first, first.startsWith("OnRequestFriendsProfile(true, [[f0, n0, http://pic/0, p0], [f1, n1, ], "));
        assertTrue(first, first.endsWith(", [f52, n52, , p52], [f53, n53, ], [f54, n54, ]], 55)"));
        assertEquals(2, ShadowLog.getLogsForTag("Facebook").stream().filter(log -> log.msg.startsWith("requestProfiles")).count());
        // From cursor 55 only five friends remain, f55 to f59, and the trailing cursor field is
        // empty.
        assertEquals("OnRequestFriendsProfile(true, [[f55, n55, ], [f56, n56, ], [f57, n57, ], [f58, n58, ], [f59, n59, ]], )", requestFriends(55, "55"));
    }

    @Test
    public void friendsFailSignedOut() throws Exception {
        Facebook.signIn(null, Map.of());
        // Signed out but still holding a token, the answer is false yet lists the first friend
        // without a player id. With no token at all, GraphRequest answers a null array.
        assertEquals("OnRequestFriendsProfile(false, [[f0, n0, http://pic/0]], )", requestFriends(1, ""));
        AccessToken.setCurrentAccessToken(null);
        assertEquals("OnRequestFriendsProfile(false, null, )", requestFriends(1, ""));
    }
}
