/*
 * Tests of Facebook login, friend lists and game requests. Before each test the current token is
 * cleared, the preset graph answers hold only a /me profile, and the game is started. loginWith
 * drives one login and returns what native code was told.
 */
package com.prilefen.cricket;

import static com.prilefen.cricket.Host.got;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private ShadowActivity game;

    @Before
    public void startGame() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.GRAPH.clear();
        GraphRequest.GRAPH.put("/me", new JSONObject("{\"id\":\"77\",\"first_name\":\"Ravi\",\"last_name\":\"Das\",\"email\":\"r@example.com\"}"));
        game = shadowOf(Host.start().get());
    }

    /**
     * Clears the last callback first so a true or false left by an earlier login cannot be read
     * back.
     */
    private String loginWith(int resultCode) {
        Cocos2dxHelper.setStringForKey("nativeOnSuccessfulLogin", null);
        assertTrue(AppActivity.fbOpenActiveSession(true));
        Host.idle();
        Intent login = game.getNextStartedActivityForResult().intent;
        // The login asks for public_profile, user_friends and email in that order, and native code
        // hears the result only after it is delivered.
        assertEquals(Arrays.asList("public_profile", "user_friends", "email"), login.getStringArrayListExtra("permissions"));
        game.receiveResult(login, resultCode, new Intent());
        return got("nativeOnSuccessfulLogin");
    }

    @Test
    public void loginStoresProfileBeforeReportingSuccess() {
        assertEquals("", AppActivity.getAcessToken());
        // A successful login stores the /me id, first name and email before reporting true, and
        // the current token becomes readable through getAcessToken.
        assertEquals("true", loginWith(Activity.RESULT_OK));
        assertEquals("77", Cocos2dxHelper.getStringForKey("facebook_id", ""));
        assertEquals("Ravi", Cocos2dxHelper.getStringForKey("facebook_fname", ""));
        assertEquals("r@example.com", Cocos2dxHelper.getStringForKey("facebook_email", ""));
        String token = AccessToken.getCurrentAccessToken().getToken();
        assertEquals(token, AppActivity.getAcessToken());
        // The token must not appear in any log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.contains(token)));

        // With a session already open, opening again reports true without launching another login.
        Cocos2dxHelper.setStringForKey("nativeOnSuccessfulLogin", null);
        AppActivity.fbOpenActiveSession(true);
        assertEquals("true", got("nativeOnSuccessfulLogin"));
        assertNull(game.getNextStartedActivityForResult());
    }

    @Test
    public void cancelErrorOrNoProfileReportFailure() {
        // A canceled login, any other result code, or an OK result whose /me request has no answer
        // all report false.
        assertEquals("false", loginWith(Activity.RESULT_CANCELED));
        assertEquals("false", loginWith(Activity.RESULT_FIRST_USER));
        GraphRequest.GRAPH.remove("/me");
        assertEquals("false", loginWith(Activity.RESULT_OK));
    }

    @Test
    public void friendListsAreDeduplicatedAndHandedToNative() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("t", Arrays.asList("public_profile", "user_friends")));
        // App friends are de-duplicated by id (ids 1, 1, 2 leave two) and invitable friends by
        // first name (Bo, Bo, Cy leave two).
        GraphRequest.GRAPH.put("/me/friends", new JSONObject("{\"data\":[{\"id\":\"1\",\"first_name\":\"Ann\"},"
                + "{\"id\":\"1\",\"first_name\":\"Ann\"},{\"id\":\"2\",\"first_name\":\"Ann\"}]}"));
        GraphRequest.GRAPH.put("/me/invitable_friends", new JSONObject("{\"data\":[{\"id\":\"a\",\"first_name\":\"Bo\"},"
                + "{\"id\":\"b\",\"first_name\":\"Bo\"},{\"id\":\"c\",\"first_name\":\"Cy\"}]}"));
        FacebookInterface.getFbFriends();
        assertEquals(2, new JSONArray(got("nativeSetAppFriends")).length());
        assertEquals(2, new JSONArray(got("nativeSetInvitableFriends")).length());

        // With no friends answer, native code receives an empty array.
        GraphRequest.GRAPH.remove("/me/friends");
        FacebookInterface.getFbFriends();
        assertEquals("[]", got("nativeSetAppFriends"));

        // Without the user_friends permission, the invitable list is empty.
        AccessToken.setCurrentAccessToken(new AccessToken("t", Arrays.asList("public_profile")));
        FacebookInterface.getFbFriends();
        assertEquals("[]", got("nativeSetInvitableFriends"));
    }

    @Test
    public void createFBDataRules() throws Exception {
        // The input holds a duplicate id, a second person with the same name, an entry with no id,
        // one with only a full name, and a bare number.
        JSONArray data = new JSONArray("[{\"id\":\"1\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
                + "\"picture\":{\"data\":{\"url\":\"http://p/1.jpg\"}}},{\"id\":\"1\",\"first_name\":\"Other\"},"
                + "{\"id\":\"2\",\"first_name\":\"Ann\",\"last_name\":\"Lee\"},{\"first_name\":\"NoId\"},"
                + "{\"id\":\"3\",\"name\":\"Full Name\"}, 5]");
        JSONArray all = new JSONArray();
        // Without the name check, ids 1, 2 and 3 remain: the duplicate id, the entry with no id
        // and the number are dropped. The picture URL becomes image_path, and name fills
        // first_name with no last_name added.
        FacebookInterface.createFBData(data, all, false);
        assertEquals(3, all.length());
        assertEquals("http://p/1.jpg", all.getJSONObject(0).getString("image_path"));
        assertEquals("Full Name", all.getJSONObject(2).getString("first_name"));
        assertFalse(all.getJSONObject(2).has("last_name"));

        JSONArray byName = new JSONArray();
        // With the name check, id 2 is also dropped for repeating Ann's name, leaving ids 1 and 3.
        FacebookInterface.createFBData(data, byName, true);
        assertEquals(2, byName.length());
        assertEquals("3", byName.getJSONObject(1).getString("id"));
    }

    @Test
    public void gameRequestShowsContentAndReportsResult() {
        // Type 1 sends ASKFOR with the object id. An empty recipient and empty data are left out,
        // and the returned request id is logged.
        FacebookRequest.sendFacebookRequest("Play", "Join me", "", 1, "obj9", "");
        ShadowActivity.IntentForResult request = game.getNextStartedActivityForResult();
        assertEquals("Play", request.intent.getStringExtra("title"));
        assertEquals("Join me", request.intent.getStringExtra("message"));
        assertEquals("ASKFOR", request.intent.getStringExtra("action_type"));
        assertEquals("obj9", request.intent.getStringExtra("object_id"));
        assertFalse(request.intent.hasExtra("to") || request.intent.hasExtra("data"));
        game.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("request", "req5"));
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxFacebookRequest").get(0).msg.endsWith("req5"));

        // Type 2 sends TURN to the given user, and type 3 sends no action type.
        FacebookRequest.sendFacebookRequest("", "", "u1", 2, "", "d");
        request = game.getNextStartedActivityForResult();
        assertEquals("TURN", request.intent.getStringExtra("action_type"));
        assertEquals("u1", request.intent.getStringExtra("to"));
        FacebookRequest.sendFacebookRequest("", "", "", 3, "", "");
        assertFalse(game.getNextStartedActivityForResult().intent.hasExtra("action_type"));
    }
}
