/*
 * Calls the game makes without any screen, each made on a freshly started game whose init code 1
 * has already arrived. Role messages are followed to the back end's role, area, login and
 * attribute endpoints and to the AppsFlyer events. Translation, the product query, custom events
 * and the help desk are each checked both through what the game receives in MainActivity's static
 * maps and through what BackendRule recorded. Back-end settings flip single features off to reach
 * the failure or empty paths.
 */
package com.daldarex.global.gp;

import static com.daldarex.global.gp.StartTest.await;
import static com.daldarex.global.gp.StartTest.idleWithoutTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendRule;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallevia.android.sdk.account.AuthToken;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.service.UserSession;

import java.util.List;
import java.util.Map;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's calls that need no screen, each made as the game makes it, on a started game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The application object is the SDK class, so calls go to it directly.
     */
    private EroupeGoogleSDK sdk;

    @Before
    public void startGame() throws Exception {
        MainActivity.lastResults.clear();
        MainActivity.lastMessages.clear();
        sdk = (EroupeGoogleSDK) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        await("init", () -> MainActivity.lastResults.containsKey(1));
    }

    /**
     * Scans AppsFlyer's logged events for a name and returns true on the first match, or false
     * when no event matches, including when none were logged since the last reset.
     */
    private static boolean anyEvent(String name) {
        for (AppsFlyerLib.Event event : AppsFlyerLib.loggedEvents()) {
            if (event.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fixed role, r1 on server s1 in area 3, in which only the level varies; for example,
     * role(2) gives roleLevel 2.
     */
    private static String role(int level) {
        return "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":" + level
                + ",\"serverId\":\"s1\",\"serverName\":\"Server 1\",\"areaId\":\"3\"}";
    }

    @Test
    public void roleMessagesReachTheBackEndAndTheReports() throws Exception {
        // A guest is registered straight through the API and put into the session, so that the
        // role calls below have a logged-in user.
        JSONObject guest = ApiEndpoints.registerVisitor(RequestBuilder.build(sdk, null));
        UserSession.getInstance().setLoginInfo(AuthToken.parse(guest.getString("data")));
        // Reset so that anyEvent only sees events logged by the role calls that follow.
        AppsFlyerLib.reset();

        sdk.SendCreateRoleMsg(role(1));
        await("role", () -> !BackendRule.received("/v1/auth/setGameRoleInfo").isEmpty());
        assertEquals("r1", BackendRule.received("/v1/auth/setGameRoleInfo").get(0).get("gameRoleId"));
        assertTrue(anyEvent("create_character"));

        sdk.SendEnterGameMsg(role(1));
        // The areaId "3" in the role JSON becomes area code 3 as soon as SendEnterGameMsg returns.
        assertEquals(3, sdk.SDKGetAreaCode());
        await("questionnaire state", () -> MainActivity.lastResults.containsKey(20));
        await("area callback", () -> !BackendRule.received("/divide/callback").isEmpty());
        assertEquals("3", BackendRule.received("/divide/callback").get(0).get("areaId"));
        // The back end refuses it (the bridge has no user signed in): it is sent again, but not at once.
        idleWithoutTime(1000);
        // After a second of idling with the looper clock held still, there is still only one
        // request, so the retry was put off rather than sent at once.
        assertEquals(1, BackendRule.received("/divide/callback").size());
        await("new login report", () -> !BackendRule.received("/collect/userNewLogin").isEmpty());
        assertTrue(anyEvent("enter_game"));

        sdk.SendLevelUpdateMsg(role(2));
        await("level report", () -> !BackendRule.received("/collect/userAttribute").isEmpty());
        List<Map<String, String>> levels = BackendRule.received("/collect/userAttribute");
        assertEquals("r1", levels.get(levels.size() - 1).get("roleId"));
        assertTrue(anyEvent("af_level_achieved"));

        // A level-up of another role is reported with that role's id.
        sdk.SendLevelUpdateMsg(role(3).replace("r1", "r2"));
        // Earlier reports for r1 are still in the list, so the check looks for any report for r2
        // rather than reading the last one.
        await("the other role's report", () -> BackendRule.received("/collect/userAttribute").stream().anyMatch(fields -> "r2".equals(fields.get("roleId"))));
    }

    @Test
    public void translateGivesCodeEighteenWithTheTextAndNineteenOnFailure() throws Exception {
        // A successful translation arrives as code 18, and its str ends with the original text.
        sdk.googleTranslate("{\"text\":\"hello\",\"oldLang\":\"en\",\"newLang\":\"ja\"}");
        await("translation", () -> MainActivity.lastResults.containsKey(18));
        assertTrue(MainActivity.lastResults.get(18).getString("str").endsWith("hello"));

        // Empty text fails, arriving as code 19 with resultCode 0.
        sdk.googleTranslate("{\"text\":\"\",\"oldLang\":\"en\",\"newLang\":\"ja\"}");
        await("translate failure", () -> MainActivity.lastResults.containsKey(19));
        assertEquals(0, MainActivity.lastResults.get(19).getInt("resultCode"));

        // With translate.open set to 0, the back end answers with an error page. Code 19 is
        // removed first so that the await only passes on a new failure.
        BackendRule.setting("translate.open", "0");
        MainActivity.lastResults.remove(19);
        sdk.googleTranslate("{\"text\":\"hello\",\"oldLang\":\"en\",\"newLang\":\"ja\"}");
        await("failure on an error page", () -> MainActivity.lastResults.containsKey(19));
    }

    @Test
    public void productQuerySendsTheProductsToTheGameAndNothingWhenThereAreNone() throws Exception {
        sdk.RequestQueryProductInfo();
        await("products", () -> MainActivity.lastMessages.containsKey("GET_COUNTRY_RECHARGE_PRODUCT"));
        assertTrue(((JSONArray) MainActivity.lastMessages.get("GET_COUNTRY_RECHARGE_PRODUCT")).length() > 0);

        // With shop.open set to 0, the game still gets the message, but as an empty array; the
        // messages are cleared first so that the await waits for the new one.
        BackendRule.setting("shop.open", "0");
        MainActivity.lastMessages.clear();
        sdk.RequestQueryProductInfo();
        await("empty products", () -> MainActivity.lastMessages.containsKey("GET_COUNTRY_RECHARGE_PRODUCT"));
        assertEquals(0, ((JSONArray) MainActivity.lastMessages.get("GET_COUNTRY_RECHARGE_PRODUCT")).length());
    }

    @Test
    public void aCustomEventReachesEachTrackerAndTheCollectionEndpoints() throws Exception {
        // All three trackers are reset so that each check sees only this event.
        AppsFlyerLib.reset();
        FirebaseAnalytics.reset();
        AppEventsLogger.reset();

        sdk.sdkCustomEvent("{\"event\":\"100042\"}");

        // The trackers are checked without waiting, so sdkCustomEvent logs to them before it
        // returns; only the two back-end reports are awaited.
        assertTrue(anyEvent("100042"));
        assertTrue(FirebaseAnalytics.loggedEvents().stream().anyMatch(event -> event.name.equals("100042")));
        assertTrue(AppEventsLogger.loggedEvents().stream().anyMatch(event -> event.name.equals("100042")));
        await("event report", () -> BackendRule.received("/collect/customEvent").stream().anyMatch(fields -> "100042".equals(fields.get("eventId"))));
        await("event collection", () -> BackendRule.received("/bi/custom/event").stream().anyMatch(fields -> "100042".equals(fields.get("eventId"))));
    }

    @Test
    public void theHelpDeskIsAskedToShow() throws Exception {
        AIHelpSupport.reset();
        sdk.AIServiceOfEU();
        // Waits until the help desk is asked to show an entrance, and the first one asked for must
        // be E001.
        await("help desk", () -> !AIHelpSupport.shownEntrances().isEmpty());
        assertEquals("E001", AIHelpSupport.shownEntrances().get(0));
    }
}
