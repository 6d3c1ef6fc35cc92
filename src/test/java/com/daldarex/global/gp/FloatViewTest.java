package com.daldarex.global.gp;

import static com.daldarex.global.gp.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;

import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.AuthToken;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.model.QGUserHolder;
import com.rallevia.android.sdk.service.UserSession;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.floatwindow.core.FloatWindowManager;

/**
 * The floating button over the game: it shows once the login page reports a login, its menu asks
 * the SDK's service for the pages, and it goes on logout and when the game's activity goes.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    private static final String FLOAT_TAG = "qg_float_view";

    @Rule
    public BackendRule backend = new BackendRule();

    private ActivityController<MainActivity> game;
    private EroupeGoogleSDK sdk;

    /** The game starts and logs in; the login page ends with a guest login; the button shows. */
    @Before
    public void startGameAndLogIn() throws Exception {
        MainActivity.lastResults.clear();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        sdk = (EroupeGoogleSDK) game.get().getApplication();
        await("init", () -> MainActivity.lastResults.containsKey(1));
        sdk.login();
        JSONObject answer = ApiEndpoints.registerVisitor(RequestBuilder.build(game.get(), new HashMap<>()));
        AuthToken login = AuthToken.parse(answer.getString("data"));
        UserSession.getInstance().setLoginInfo(login);
        QGUserHolder holder = new QGUserHolder();
        holder.setStateCode(QGUserHolder.LOGIN_SUCCESS);
        QuickGameSdkImpl.getInstance().getSdkCallback().onLoginFinished(login.getUserData(), holder);
        await("login", () -> MainActivity.lastResults.containsKey(3));
        await("the floating button", () -> FloatWindowManager.getView(FLOAT_TAG) != null
                && FloatWindowManager.getView(FLOAT_TAG).isAttachedToWindow());
    }

    @After
    public void closeFloatView() {
        QuickGameManager.getInstance().closeFloatView(game.get());
    }

    @Test
    public void floatingButtonShowsAfterLoginAndItsMenuAsksTheServiceForEachPage() throws Exception {
        View floatView = FloatWindowManager.getView(FLOAT_TAG);
        View menu = floatView.findViewById(R.id.qg_float_menu);
        assertEquals(View.GONE, menu.getVisibility());

        String[][] items = {{"Account", "float_first_page"}, {"Share", "float_second_page"},
                {"Redeem code", "float_thrid_page"}, {"Official top-up", "float_fourth_page"}};
        int[] ids = {R.id.qg_float_user, R.id.qg_float_share, R.id.qg_float_redeem, R.id.qg_float_recharge};
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < ids.length; i++) {
            floatView.findViewById(R.id.qg_float_button).performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            TextView item = floatView.findViewById(ids[i]);
            assertEquals(items[i][0], item.getText().toString());
            item.performClick();

            assertEquals(View.GONE, menu.getVisibility());
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(items[i][1], sent.getAction());
            assertEquals("com.rallevia.android.sdk.service.QuickGameSdkService", sent.getComponent().getClassName());
        }
    }

    @Test
    public void floatingButtonGoesOnLogout() throws Exception {
        View floatView = FloatWindowManager.getView(FLOAT_TAG);

        sdk.logout();

        await("logout", () -> MainActivity.lastResults.containsKey(7));
        assertNull(FloatWindowManager.getView(FLOAT_TAG));
        assertFalse(floatView.isAttachedToWindow());
    }

    @Test
    public void floatingButtonGoesWhenTheGameIsDestroyed() throws Exception {
        View floatView = FloatWindowManager.getView(FLOAT_TAG);

        game.pause().stop().destroy();

        assertNull(FloatWindowManager.getView(FLOAT_TAG));
        assertFalse(floatView.isAttachedToWindow());
    }
}
