/*
 * Checks the calls from Unity into the Facebook bridge under Robolectric. Each test calls a static
 * UnityFB method and then reads what was sent back to Unity through the UnityMessages rule, which
 * captures standard output. setUp resets the state that outlives a test: the login outcome, the
 * current access token, the deferred promotion code, UnityFB's promotion list and FBCore's cached
 * dialogs. It then builds the main activity and discards the messages its startup sent, so each
 * test sees only its own. Replies are posted to the main looper, so sent() idles it before
 * reading. The last two tests call the JSON to Bundle and JSON to list helpers directly.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.tp.android.crazydentist2match3game.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityFBTest {

    /**
     * The rule swaps System.out for a buffer around each test, and its sent() both returns and
     * clears what was captured, so each read only covers messages since the last one.
     */
    @Rule
    public final UnityMessages unity = new UnityMessages();

    @Before
    public void setUp() {
        // Every test starts from a successful login, and only the tests that need "cancel" or
        // "fail" switch to them.
        LoginManager.setLoginOutcome("success");
        AccessToken.setCurrentAccessToken(null);
        AppLinkData.setDeferredPromotionCode(null);
        // UnityFB and FBCore are singletons that live across tests, so their promotion list and
        // cached dialogs are replaced here; without this a code or dialog from one test would
        // carry into the next.
        ReflectionHelpers.setField(UnityFB.getInstance(), "promotions", new ArrayList<String>());
        ReflectionHelpers.setField(FBCore.getInstance(), "shareDialog", null);
        ReflectionHelpers.setField(FBCore.getInstance(), "gameRequestDialog", null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drains whatever the activity's startup sent, such as a deferred promotion code.
        unity.sent();
    }

    /** The Unity messages sent since the last call, one "method payload" per line. */
    private String sent() {
        // Idling first runs the posted callbacks, so their messages are in the buffer before it is
        // read and cleared.
        shadowOf(Looper.getMainLooper()).idle();
        return String.join("\n", unity.sent());
    }

    @Test
    public void loginGivesTheUsersTokenAndLogoutClearsIt() {
        UnityFB.login("[\"public_profile\",\"email\"]");
        String token = "{\"userID\":\"100000000000001\",\"tokenString\":\"standin-token-";
        // Only the start of the token JSON is compared, because the token string continues past
        // this prefix.
        assertTrue(sent().startsWith("onFBLogin " + token));
        assertTrue(UnityFB.isLogin());
        assertTrue(UnityFB.getToken().startsWith(token));

        UnityFB.logout();
        // Logout sends nothing this test checks, so the looper is idled directly rather than
        // through sent(), which would clear the buffer.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UnityFB.isLogin());
        // With no token, getToken gives an empty JSON object, not null.
        assertEquals("{}", UnityFB.getToken());
    }

    @Test
    public void loginThatIsMalformedCancelledFailedOrWithoutPermissionsSendsAnEmptyObject() {
        // A permissions argument that is an object instead of an array counts as malformed.
        UnityFB.login("{}");
        assertEquals("onFBLogin {}", sent());
        // A token holding no permission counts as logged out.
        UnityFB.login("[]");
        assertEquals("onFBLogin {}", sent());
        assertFalse(UnityFB.isLogin());
        LoginManager.setLoginOutcome("cancel");
        UnityFB.login("[\"public_profile\"]");
        LoginManager.setLoginOutcome("fail");
        UnityFB.login("[\"public_profile\"]");
        // The cancelled and the failed login each send one empty object, read together one per
        // line.
        assertEquals("onFBLogin {}\nonFBLogin {}", sent());
    }

    @Test
    public void graphRequestsAnswerTheSignedInUsersIdAndNoFriendsElseThePathAlone() {
        // Before any login, a graph request answers with its path and no result.
        UnityFB.graphRequest("me", "{\"fields\":\"id\"}");
        assertEquals("onFBGraphRequest {\"path\":\"me\"}", sent());
        UnityFB.login("[\"public_profile\"]");
        // Drains the login message so the next assertion sees only the graph reply.
        sent();
        UnityFB.graphRequest("me", "{\"fields\":\"id\"}");
        assertEquals("onFBGraphRequest {\"path\":\"me\",\"result\":{\"id\":\"100000000000001\"}}", sent());
        UnityFB.graphRequest("me/scores", "{\"fields\":\"score\",\"limit\":3}");
        // org.json escapes the slash, so "me/scores" comes back as me\/scores, and this path gets
        // no result even when signed in.
        assertEquals("onFBGraphRequest {\"path\":\"me\\/scores\"}", sent());
        // Parameters that fail to parse still get a reply with just the path.
        UnityFB.graphRequest("me", "{fields");
        assertEquals("onFBGraphRequest {\"path\":\"me\"}", sent());
        // An array of plain values leaves the request to go on.
        UnityFB.graphRequest("me", "{\"fields\":\"id\",\"ids\":[1,2]}");
        assertEquals("onFBGraphRequest {\"path\":\"me\",\"result\":{\"id\":\"100000000000001\"}}", sent());
        UnityFB.fetchFriends(10, "{\"fields\":\"id,name\"}");
        UnityFB.fetchFriends(10, "[");
        // fetchFriends answers an empty array both for valid fields and for parameters that do not
        // parse.
        assertEquals("onFBFriends []\nonFBFriends []", sent());
    }

    @Test
    public void gameRequestsReportTheirRecipientsAndRequestId() throws Exception {
        UnityFB.sendRequest("Help!", "Send me a toothbrush", "[\"1001\",\"1002\"]", 0);
        // The reply is parsed as JSON after the method name and space; "to" echoes the recipients
        // and requestId must be non-empty.
        JSONObject result = new JSONObject(sent().substring("onFBGameRequest ".length()));
        assertEquals("[\"1001\",\"1002\"]", result.getJSONArray("to").toString());
        assertTrue(result.getString("requestId").length() > 0);

        UnityFB.sendRequest("Play", "Come and play", "[]", 1);
        result = new JSONObject(sent().substring("onFBGameRequest ".length()));
        assertEquals(0, result.getJSONArray("to").length());
        assertTrue(result.has("requestId"));

        // An unterminated recipient array makes the reply an err string that starts with the
        // exception's class name and the parse message.
        UnityFB.sendRequest("Help!", "Send me a toothbrush", "[\"1001\"", 0);
        assertTrue(sent().startsWith("onFBGameRequest {\"err\":\"com.facebook.FacebookException: Unterminated array"));
    }

    @Test
    public void shareReportsSuccessAndInviteShowsTheInvite() {
        UnityFB.share("Beat my score", "https://example.com/crazydentist");
        assertEquals("onFBShare {}", sent());
        // Invite sends no Unity message here; it shows an alert whose text is the description, the
        // code in parentheses, then the app link.
        UnityFB.invite("https://example.com/applink", "https://example.com/i.png", "SMILE", "A gift");
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("A gift (SMILE) https://example.com/applink", dialog.getMessage().toString());
    }

    @Test
    public void aDeferredPromotionCodeIsKeptOnceButAnAppLinkIntentFetchesNone() {
        AppLinkData.setDeferredPromotionCode("SMILE");
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each activity start sends the deferred code again, but the kept list holds it once, so a
        // repeated code is not stored twice.
        assertEquals("onFBPromotionCode SMILE\nonFBPromotionCode SMILE", sent());
        assertEquals("[\"SMILE\"]", UnityFB.getPromotionCodes());

        AppLinkData.setDeferredPromotionCode("OTHER");
        Bundle applink = new Bundle();
        applink.putString("target_url", "https://example.com/target");
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", applink);
        // With an app link in the intent no deferred code is fetched, so "OTHER" is neither sent
        // nor kept.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("", sent());
        assertEquals("[\"SMILE\"]", UnityFB.getPromotionCodes());
    }

    @Test
    public void toBundleMapsEachJsonTypeAndNestsObjectsAndArrays() throws Exception {
        // 1 stays an Integer, 12345678901 is beyond int range and becomes a Long, 1.5 a Double;
        // null keeps its key with a null value; the object becomes a nested Bundle and the array
        // of objects a parcelable list of Bundles.
        Bundle b = UnityFB.toBundle(new JSONObject("{\"s\":\"x\",\"i\":1,\"l\":12345678901,\"d\":1.5,\"t\":true,"
                + "\"n\":null,\"o\":{\"k\":\"v\"},\"a\":[{\"k\":2},{}]}"));
        assertEquals("x", b.getString("s"));
        assertEquals(1, b.get("i"));
        assertEquals(12345678901L, b.get("l"));
        assertEquals(1.5, b.get("d"));
        assertEquals(true, b.get("t"));
        assertTrue(b.containsKey("n"));
        assertNull(b.get("n"));
        assertEquals("v", b.getBundle("o").getString("k"));
        ArrayList<Bundle> a = b.getParcelableArrayList("a");
        assertEquals(2, a.size());
        assertEquals(2, a.get(0).getInt("k"));
        assertTrue(a.get(1).isEmpty());
    }

    @Test
    public void toListSkipsEntriesItCannotRead() {
        // The null entry is skipped and the number 2 comes back as the string "2".
        JSONArray array = new JSONArray().put("a").put((Object) null).put(2);
        assertEquals(Arrays.asList("a", "2"), UnityFB.toList(array));
    }
}
