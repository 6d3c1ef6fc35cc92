/*
 * Covers the floating button that appears over the game after a guest login. Setup starts a
 * GameHost, logs in and waits until the button is both registered under its tag and attached, and
 * each test then works on that same view. The menu test clicks through all four items and expects
 * each click to close the menu and start the SDK service with that item's own action. The
 * customer-service test delivers that intent and reads the URL the opened page loads. The last two
 * tests check that the button is unregistered and detached after a logout and after the game
 * activity is destroyed.
 */
package com.daldarex.global.gp;

import static com.daldarex.global.gp.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendRule;

import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.activity.GameHost;
import com.uu.sdk.service.ui.UUService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.floatwindow.core.FloatWindowManager;

/**
 * The floating button over the game: it shows once the login page reports a login, its menu asks
 * the SDK's service for the pages, and it goes on logout and when the game's activity goes.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    /**
     * The key under which FloatWindowManager holds the button; every lookup here goes through it.
     */
    private static final String FLOAT_TAG = "qg_float_view";

    @Rule
    public BackendRule backend = new BackendRule();

    private GameHost host;
    private String uid;

    /** The game starts and logs in as a guest on the login page; the button shows. */
    @Before
    public void startGameAndLogIn() throws Exception {
        host = new GameHost();
        host.start();
        // The guest's user id is kept so that the customer-service URL can be checked for it.
        uid = host.loginAsGuest().getString("userid");
        // The button appears some time after the login, so setup polls until the view is
        // registered and also attached to a window.
        await("the floating button", () -> FloatWindowManager.getView(FLOAT_TAG) != null
                && FloatWindowManager.getView(FLOAT_TAG).isAttachedToWindow());
    }

    @After
    public void closeFloatView() {
        // Teardown closes the button before the host, whether or not the test has already removed
        // it.
        QuickGameManager.getInstance().closeFloatView(host.game);
        host.close();
    }

    @Test
    public void floatingButtonShowsAfterLoginAndItsMenuAsksTheServiceForEachPage() throws Exception {
        View floatView = FloatWindowManager.getView(FLOAT_TAG);
        View menu = floatView.findViewById(R.id.qg_float_menu);
        // The menu starts hidden, and each click on the button opens it.
        assertEquals(View.GONE, menu.getVisibility());

        // Each row pairs an item's label with the service action it should send, and index i here
        // matches ids[i] below.
        String[][] items = {{"Account", "float_first_page"}, {"Share", "float_second_page"},
                {"Customer service", "float_thrid_page"}, {"Official top-up", "float_fourth_page"}};
        int[] ids = {R.id.qg_float_user, R.id.qg_float_share, R.id.qg_float_redeem, R.id.qg_float_recharge};
        Application app = RuntimeEnvironment.getApplication();
        // Drains the services the login already started, so that the first getNextStartedService
        // call inside the loop returns the intent the clicked item sent.
        while (shadowOf(app).getNextStartedService() != null) {
            // the login's own service starts
        }
        for (int i = 0; i < ids.length; i++) {
            floatView.findViewById(R.id.qg_float_button).performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            TextView item = floatView.findViewById(ids[i]);
            assertEquals(items[i][0], item.getText().toString());
            item.performClick();

            assertEquals(View.GONE, menu.getVisibility());
            // Exactly one new service intent is expected per item: the next one in the queue must
            // carry that item's action and target the SDK's service class.
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(items[i][1], sent.getAction());
            assertEquals("com.rallevia.android.sdk.service.QuickGameSdkService", sent.getComponent().getClassName());
        }
    }

    @Test
    public void theCustomerServiceItemOpensTheCustomerServicePageForThePlayer() throws Exception {
        // Role info goes in first so that the page URL can carry serverId s1.
        host.sdk().SendEnterGameMsg(new JSONObject().put("roleId", "r7").put("roleName", "Red Dragon").put("roleLevel", 12)
                .put("serverId", "s1").put("serverName", "Server 1").put("areaId", "1").toString());
        View floatView = FloatWindowManager.getView(FLOAT_TAG);
        floatView.findViewById(R.id.qg_float_button).performClick();
        floatView.findViewById(R.id.qg_float_redeem).performClick();
        // The item click only queues a service intent, and runServiceIntents delivers it, which is
        // what opens UUService.
        host.runServiceIntents();

        UUService page = host.open(UUService.class);
        // The page's content view holds the WebView as its first child, and its last loaded URL is
        // the one checked.
        String url = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("userId=" + uid) && url.contains("serverId=s1"));
    }

    @Test
    public void floatingButtonGoesOnLogout() throws Exception {
        View floatView = FloatWindowManager.getView(FLOAT_TAG);

        host.sdk().logout();

        // The test counts the arrival of result code 7 in lastResults as the answer to the logout.
        await("logout", () -> MainActivity.lastResults.containsKey(7));
        assertNull(FloatWindowManager.getView(FLOAT_TAG));
        // The reference taken before logout shows that the view was detached, not only dropped
        // from the manager.
        assertFalse(floatView.isAttachedToWindow());
    }

    @Test
    public void floatingButtonGoesWhenTheGameIsDestroyed() throws Exception {
        View floatView = FloatWindowManager.getView(FLOAT_TAG);

        // Only the first activity goes through pause, stop and destroy, with no logout call, so
        // the button's removal follows from the activity being destroyed.
        host.controllers.get(0).pause().stop().destroy();

        assertNull(FloatWindowManager.getView(FLOAT_TAG));
        assertFalse(floatView.isAttachedToWindow());
    }
}
