/*
 * Checks what MainActivity itself reports to the game: battery changes, the display cut-out once
 * its window is attached, and back presses that first close queued game views and then finish the
 * activity. Results, messages and the close-view queue are static, so each test clears them first.
 * Each test also waits for init's code 1 before it ends.
 */
package com.daldarex.global.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.WindowManager;

import backend.BackendRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void forgetMessages() {
        // These maps and the close-view singleton outlive a single test, so entries from an
        // earlier test could make an assertion pass here.
        MainActivity.lastResults.clear();
        MainActivity.lastMessages.clear();
        CloseGameViewManager.getInstance().ClearAll();
    }

    /** Init's answer is awaited, so that it cannot reach the next test's start. */
    @After
    public void awaitInit() throws InterruptedException {
        StartTest.await("init", () -> MainActivity.lastResults.containsKey(1));
    }

    @Test
    public void theBatteryIsReportedToTheGame() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // A level of 42 on a scale of 100 while plugged into USB should reach the game as current
        // 42, scale 100 and isCharge true.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 42);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        activity.sendBroadcast(battery);
        // The broadcast is delivered on the main looper, and idling it runs the receiver before
        // the message is read.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject message = (JSONObject) MainActivity.lastMessages.get("BATTERY_VALUE_CHANGE_CALLBACK");
        assertEquals(42, message.getInt("current"));
        assertEquals(100, message.getInt("scale"));
        assertTrue(message.getBoolean("isCharge"));
    }

    @Test
    public void theScreensCutOutIsReportedOnceTheWindowIsAttached() {
        // Robolectric's windows have no cut-out, so the game hears of an empty one.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // With no cut-out, the game gets an empty JSON object.
        assertEquals("{}", MainActivity.lastMessages.get("SCREEN_ADAPATION").toString());
    }

    @Test
    public void theBackKeyClosesTheGamesNewestView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Both requests carry the same number, so only the order they were added in decides that
        // mail is closed first.
        CloseGameViewManager.getInstance().AddCloseViewReq("shop", 1, "CLOSE_SHOP");
        CloseGameViewManager.getInstance().AddCloseViewReq("mail", 1, "CLOSE_MAIL");

        controller.get().onBackPressed();
        // The message is sent under the request's close-event name, with the request's key as its
        // value.
        assertEquals("mail", MainActivity.lastMessages.get("CLOSE_MAIL"));
        assertFalse(MainActivity.lastMessages.containsKey("CLOSE_SHOP"));
        controller.get().onBackPressed();
        assertEquals("shop", MainActivity.lastMessages.get("CLOSE_SHOP"));
        assertFalse(controller.get().isFinishing());
        // Once the queue is empty, a back press falls through to finishing the activity.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }
}
