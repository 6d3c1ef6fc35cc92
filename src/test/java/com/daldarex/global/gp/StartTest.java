/*
 * Covers start-up: application init fetches the data URLs and reports activation, MainActivity's
 * init returns code 1 with the game's fields and then the area lookup, a refused init is retried
 * after a delay until it succeeds, and the lifecycle keeps the SDK core pointed at the game's
 * activity. It also provides the await and idleWithoutTime helpers that the other test classes
 * import. The first moves the looper clock on while polling, and the second holds it still to show
 * that a retry is not immediate.
 */
package com.daldarex.global.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import backend.BackendRule;

import com.rallevia.android.sdk.QuickGameSdkImpl;

import com.appsflyer.AppsFlyerLib;
import com.rallevia.sdk.external.OverSeaPlatform;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Polls for up to 15 seconds of wall time. Each round advances the main looper's clock by 100
     * ms, which runs any delayed tasks that fall due, then sleeps 10 ms so that background threads
     * can progress. On timeout it throws an AssertionError naming what was awaited.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs what the main looper has due for a while, its clock standing still. */
    static void idleWithoutTime(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks that are already due, so anything posted with a delay stays
            // queued however long this runs.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private EroupeGoogleSDK sdk;

    @Before
    public void clear() {
        MainActivity.lastResults.clear();
        MainActivity.lastMessages.clear();
        // The application is the SDK class, which is where the area code is read and set.
        sdk = (EroupeGoogleSDK) RuntimeEnvironment.getApplication();
    }

    private void startGame() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        await("init", () -> MainActivity.lastResults.containsKey(1));
    }

    @Test
    public void appStartFetchesTheDataUrlsReportsActivationAndTracksTheFirstLaunchOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppsFlyerLib.reset();
        // Application init is called directly, and AppsFlyer is reset beforehand so that only the
        // events it logs are seen.
        OverSeaPlatform.getInstance().sdkApplicationInit(RuntimeEnvironment.getApplication());

        await("activation", () -> !BackendRule.received("/collect/gameActivation").isEmpty());
        // These preferences are filled in the background, so each is awaited before being read.
        await("data urls", () -> !app.getSharedPreferences("gameuu_url", 0).getString("1000100000", "").isEmpty());
        await("net domain", () -> !app.getSharedPreferences("mopub_user", 0).getString("domainUrl", "").isEmpty());
        await("privacy flags", () -> app.getSharedPreferences("jjsdk_info", 0).contains("isShow"));
        assertEquals("http://127.0.0.1:18321", app.getSharedPreferences("gameuu_url", 0).getString("1000100000", ""));
        // The firstOpen flag is set, yet no first_launch event may appear among the AppsFlyer
        // events.
        assertTrue(app.getSharedPreferences("sdk_colect", 0).getBoolean("firstOpen", false));
        for (AppsFlyerLib.Event event : AppsFlyerLib.loggedEvents()) {
            assertFalse(event.name.equals("first_launch"));
        }
    }

    @Test
    public void initGivesCodeOneWithTheGameFieldsAndTheAreaLookup() throws Exception {
        startGame();

        JSONObject init = MainActivity.lastResults.get(1);
        assertEquals("59", init.getString("platform"));
        assertEquals("2000100001", init.getString("partner_id"));
        assertEquals("com.daldarex.global", init.getString("gamepkg"));
        assertEquals(59, init.getInt("versionCode"));
        assertEquals("1.8.10.2018", init.getString("versionName"));
        await("ip info", () -> MainActivity.lastResults.containsKey(22));
        // The area that code 22 reports must be the one the SDK now returns.
        int area = MainActivity.lastResults.get(22).getInt("area");
        assertEquals(area, sdk.SDKGetAreaCode());

        // Moving the stored code off the looked-up value makes a forced lookup report code 21 with
        // the looked-up area; for example, area 2 is stored as 3, and code 21 then carries 2.
        sdk.SetSDKGetAreaCode(area + 1);
        sdk.initIPInfo(true);
        await("area changed", () -> MainActivity.lastResults.containsKey(21));
        assertEquals(area, MainActivity.lastResults.get(21).getInt("area"));
    }

    @Test
    public void initRefusedByTheBackEndIsTriedAgainUntilItSucceeds() throws Exception {
        // A product code the back end does not know makes it refuse init.
        BackendRule.setting("productCode", "another_product");
        Robolectric.buildActivity(MainActivity.class).setup();
        await("the first init", () -> !BackendRule.received("/v1/system/init").isEmpty());
        // After a second with the clock held still there is still just one request, and the second
        // one comes only once await moves the clock on.
        idleWithoutTime(1000);
        assertEquals("tried again at once", 1, BackendRule.received("/v1/system/init").size());
        await("a second init", () -> BackendRule.received("/v1/system/init").size() >= 2);
        // No code 1 reaches the game while init is refused.
        assertFalse(MainActivity.lastResults.containsKey(1));

        BackendRule.setting("productCode", "demo_product");
        await("init", () -> MainActivity.lastResults.containsKey(1));
    }

    @Test
    public void theLifecycleReachesTheSdkCore() throws Exception {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        await("init", () -> MainActivity.lastResults.containsKey(1));
        assertSame(game.get(), QuickGameSdkImpl.getInstance().getActivity());

        // Another activity is put in the core's place, and pause followed by resume must point the
        // core back at the game.
        QuickGameSdkImpl.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        game.pause().resume();
        assertSame(game.get(), QuickGameSdkImpl.getInstance().getActivity());
    }
}
