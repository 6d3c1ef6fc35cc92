/*
 * Tests the web payment path. WebPayTask opens WebPActivity, its WebView loads the backend's pay
 * page, and the page's JavaScript interface reports the outcome to the game's pay listener. open
 * starts the game, resets AppsFlyer's logged events, installs a listener that records success,
 * cancel and fail in order, fills and runs a WebPayTask, and returns the next WebPActivity. The
 * tests fetch the page over HTTP themselves to check what the backend answers, then call the
 * interface methods directly, as the page's script would.
 */
package com.rallevia.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.daldarex.global.gp.MainActivity;
import com.rallevia.sdk.external.OverSeaPlatform;
import com.rallevia.sdk.listener.SDKPayListener;
import com.rallevia.sdk.ui.WebPActivity;
import com.uu.community.Game;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.BackendRule;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPayTaskTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @BeforeClass
    public static void startBackend() {
        BackendRule.ensureStarted();
    }

    /** What the game's pay listener hears, in order. */
    private final List<String> heard = new ArrayList<>();

    private WebPActivity open(String productId) {
        MainActivity game = Game.start();
        // AppsFlyer's event log is reset after the game starts, so purchases() counts only events
        // from this payment.
        AppsFlyerLib.reset();
        OverSeaPlatform.getInstance().setSDKPayListener(new SDKPayListener() {
            @Override
            public void paySuccess(String object) {
                heard.add("success " + object);
            }

            @Override
            public void payCancel() {
                heard.add("cancel");
            }

            @Override
            public void payFail(String errorCode) {
                heard.add("fail " + errorCode);
            }
        });
        WebPayTask task = new WebPayTask();
        task.activity = game;
        task.uid = "u100";
        task.gameId = "1001";
        task.serverId = "s1";
        task.serverName = "North";
        task.roleId = "r7";
        task.roleName = "Dragon";
        task.productId = productId;
        task.productName = "60 Gems";
        task.productDesc = "60 gems";
        task.amount = "30";
        task.gameCustomInfo = "o9_r7";
        task.run();
        // run is expected to start WebPActivity from the game, and Game.next returns that started
        // activity.
        return Game.next(game, WebPActivity.class);
    }

    /** The purchases recorded with AppsFlyer. */
    private static long purchases() {
        // Counts only logged events named as AppsFlyer's purchase event; events of any other type
        // are ignored.
        return AppsFlyerLib.loggedEvents().stream().filter(event -> AFInAppEventType.PURCHASE.equals(event.name)).count();
    }

    private static WebPActivity.WebInterface page(WebPActivity pay) {
        return (WebPActivity.WebInterface) shadowOf(pay.webView).getJavascriptInterface("questionInterface");
    }

    @Test
    public void theWebPayPageShowsTheOrderAndItsPaymentReachesTheGame() throws Exception {
        WebPActivity pay = open("gem_60");
        String url = shadowOf(pay.webView).getLastLoadedUrl();

        assertTrue(url, url.startsWith(Backend.BASE + "/webpay/page?"));
        // The URL must carry each order field and a key, though the key's value is not checked.
        for (String field : new String[]{"uid=u100", "gameId=1001", "productId=gem_60", "amount=30", "gameCustomInfo=o9_r7", "key="}) {
            assertTrue(url, url.contains(field));
        }
        assertTrue(Game.get(url).contains("60 Gems for Dragon on North: 30"));
        // Posting the same query to /webpay/pay pays the order, and the reply must script a call
        // to questionInterface.onSuccess.
        String paid = Game.post(Backend.BASE + "/webpay/pay?" + url.substring(url.indexOf('?') + 1));
        assertTrue(paid, paid.contains("questionInterface.onSuccess()"));

        page(pay).onSuccess();

        assertEquals(1, heard.size());
        // The success JSON must carry resultCode 1 and echo the product id, with gameCustomInfo
        // returned as customInfo. Exactly one purchase must then be logged with AppsFlyer.
        JSONObject result = new JSONObject(heard.get(0).substring("success ".length()));
        assertEquals(1, result.getInt("resultCode"));
        assertEquals("gem_60", result.getString("productId"));
        assertEquals("o9_r7", result.getString("customInfo"));
        assertEquals(1, purchases());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aRefusedOrderFailsWithoutARecordedPurchaseAndTheBackKeyCancels() throws Exception {
        // An unknown product id makes the backend page refuse the order and script onFail instead.
        WebPActivity pay = open("no_such_gem");
        String refused = Game.get(shadowOf(pay.webView).getLastLoadedUrl());
        assertTrue(refused, refused.contains("No such product") && refused.contains("questionInterface.onFail()"));

        page(pay).onFail();

        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("fail "));
        // A failed order must log no purchase.
        assertEquals(0, purchases());
        assertTrue(pay.isFinishing());

        // A second payment in the same test shows that pressing and releasing Back cancels it: the
        // listener's second entry is cancel and the activity finishes.
        WebPActivity again = open("gem_60");
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("cancel", heard.get(1));
        assertTrue(again.isFinishing());
    }
}
