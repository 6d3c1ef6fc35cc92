package com.rallevia.android.sdk.activity;

import static com.rallevia.android.sdk.activity.GameHost.click;
import static com.rallevia.android.sdk.activity.GameHost.confirmCodeSent;
import static com.rallevia.android.sdk.activity.GameHost.type;
import static com.rallevia.android.sdk.activity.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.floatwindow.core.FloatWindowManager;

import com.daldarex.global.gp.MainActivity;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.AccountStore;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.sdk.external.OverSeaPlatform;
import com.rallevia.sdk.listener.SDKBindListener;

import java.util.HashMap;
import java.util.List;

import backend.BackendRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Covers the account centre opened by the game: the user's details, password change, the migration
 * code, LINE bind and unbind, a guest binding an email, logout and account deletion. Each test
 * starts a GameHost, logs in through it and opens the centre through accountCentre, which waits
 * for the user-info request. Results are checked against the page's views, alert and toast texts,
 * the session, AccountStore and the direct API calls that BackendRule answers, while bind
 * callbacks are collected in binds.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private GameHost host;
    /**
     * Each bind callback adds "uid:type", or "fail", in the order the calls arrive.
     */
    private final List<String> binds = new java.util.ArrayList<>();
    private final SDKBindListener bindListener = new SDKBindListener() {
        @Override
        public void onSuccess(String uid, int type) {
            binds.add(uid + ":" + type);
        }

        @Override
        public void onFail() {
            binds.add("fail");
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Returns null when no alert has been shown, or otherwise the latest alert's message as text.
     */
    private static String alertText() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private String uid() {
        return UserSession.getInstance().getLoginInfo().getUserData().getUid();
    }

    /** The game opens the account centre; it has the user's info once the service answered. */
    private HWAccountCenterActivity accountCentre() throws Exception {
        OverSeaPlatform.getInstance().sdkUserCenter(host.game, "");
        HWAccountCenterActivity centre = host.open(HWAccountCenterActivity.class);
        // The centre asks for the user's info when it opens, so the test waits for that request,
        // then idles so that the answer reaches the views.
        waitFor(() -> !BackendRule.received("/v1/auth/getUserInfo").isEmpty());
        GameHost.idle();
        return centre;
    }

    @Test
    public void theAccountCentreShowsTheLoggedInUser() throws Exception {
        host.start();
        // account creates the back-end user and returns its uid, which the uid view must contain.
        String uid = host.account("eve@example.com", "secret1");
        host.loginWithEmail("eve@example.com", "secret1");
        HWAccountCenterActivity centre = accountCentre();
        assertEquals("eve@example.com", ((TextView) centre.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(((TextView) centre.findViewById(R.id.tv_uid)).getText().toString().contains(uid));
        assertEquals("eve@example.com", ((TextView) centre.findViewById(R.id.tv_email)).getText().toString());
        // The bind-email entry is hidden because this account already has an email.
        assertEquals(View.GONE, centre.findViewById(R.id.tv_bind_email).getVisibility());
    }

    @Test
    public void changePasswordKeepsTheNewToken() throws Exception {
        host.start();
        host.account("fay@example.com", "secret1");
        host.loginWithEmail("fay@example.com", "secret1");
        String oldToken = UserSession.getInstance().getLoginInfo().getAuthToken();
        HWAccountCenterActivity centre = accountCentre();
        // A wrong old password must bring up an alert and leave the password unchanged.
        type(centre, R.id.et_old_password, "not-mine");
        type(centre, R.id.et_new_password, "secret2");
        click(centre, R.id.tv_change_password);
        waitFor(() -> "Wrong password.".equals(alertText()));

        // The new-password field still holds secret2, so only the old password is typed again.
        type(centre, R.id.et_old_password, "secret1");
        click(centre, R.id.tv_change_password);
        waitFor(() -> centre.getString(R.string.hw_accountCenter_password_changed).equals(ShadowToast.getTextOfLatestToast()));
        String newToken = UserSession.getInstance().getLoginInfo().getAuthToken();
        // The token changes, is saved to AccountStore, and is accepted by autoLogin when sent
        // straight to the API.
        assertFalse(oldToken.equals(newToken));
        assertEquals(newToken, AccountStore.attach(host.app).load().getLoginToken());
        HashMap<String, Object> params = new HashMap<>();
        params.put("authToken", newToken);
        assertTrue(ApiEndpoints.autoLogin(RequestBuilder.build(host.app, params)).getBoolean("result"));
    }

    @Test
    public void showTheMigrationCode() throws Exception {
        host.start();
        host.loginAsGuest();
        HWAccountCenterActivity centre = accountCentre();
        click(centre, R.id.tv_show_cdkey);
        waitFor(() -> ((TextView) centre.findViewById(R.id.tv_cdkey)).length() > 0);
        String code = ((TextView) centre.findViewById(R.id.tv_cdkey)).getText().toString();
        // The migration code is 12 characters long, and redeeming it through actCdKey gives back
        // this user's uid.
        assertEquals(12, code.length());
        HashMap<String, Object> params = new HashMap<>();
        params.put("cdkey", code);
        assertEquals(uid(), ApiEndpoints.actCdKey(RequestBuilder.build(host.app, params))
                .getJSONObject("data").getJSONObject("userData").getString("uid"));
    }

    @Test
    public void theMigrationCodeWithoutTheBackEndShowsTheConnectionError() throws Exception {
        host.start();
        host.loginAsGuest();
        HWAccountCenterActivity centre = accountCentre();
        // Nothing listens on port 1, so the request cannot connect and the centre shows the
        // connection error.
        QuickGameManager.getInstance().setBaseUrl("http://127.0.0.1:1");
        click(centre, R.id.tv_show_cdkey);
        waitFor(() -> centre.getString(R.string.qg_err_connect_service).equals(alertText()));
    }

    @Test
    public void bindAndUnbindAThirdPartyAccountTellTheGame() throws Exception {
        // loginTypes includes 11, which is what gives the bind list its bind_11 entry.
        BackendRule.setting("loginTypes", "1,6,8,11");
        host.start();
        // Another user logs in first with LINE id line-taken, so binding that id here is refused
        // later.
        HashMap<String, Object> other = new HashMap<>();
        other.put("openType", "11");
        other.put("userOpenId", "line-taken");
        ApiEndpoints.userLoginByOtherSdk(RequestBuilder.build(host.app, other));
        host.account("hal@example.com", "secret1");
        OverSeaPlatform.getInstance().setBindListener(bindListener);
        host.loginWithEmail("hal@example.com", "secret1");
        HWAccountCenterActivity centre = accountCentre();
        // With no next LINE account set, the click brings no bind callback at all.
        assertTrue(centre.findViewById(R.id.ll_bind_list).findViewWithTag("bind_11").performClick());
        GameHost.idle();
        assertTrue(binds.isEmpty());

        LineLoginApi.setNextAccount("line-taken", "Taken");
        assertTrue(centre.findViewById(R.id.ll_bind_list).findViewWithTag("bind_11").performClick());
        waitFor(() -> "This account is already bound to another player.".equals(alertText()));

        LineLoginApi.setNextAccount("line-9", "Lina");
        assertTrue(centre.findViewById(R.id.ll_bind_list).findViewWithTag("bind_11").performClick());
        waitFor(() -> !binds.isEmpty());
        // Binding reports type 5, and the entry then shows the unbind text.
        assertEquals(uid() + ":5", binds.get(0));
        TextView button = centre.findViewById(R.id.ll_bind_list).findViewWithTag("bind_11");
        assertEquals(centre.getString(R.string.hw_accountCenter_unbind), button.getText().toString());

        assertTrue(button.performClick());
        waitFor(() -> binds.size() == 2);
        // Unbinding reports type 1, the entry goes back to the bind text, and the session's LINE
        // name becomes empty.
        assertEquals(uid() + ":1", binds.get(1));
        assertEquals(centre.getString(R.string.hw_accountCenter_bind),
                ((TextView) centre.findViewById(R.id.ll_bind_list).findViewWithTag("bind_11")).getText().toString());
        assertEquals("", UserSession.getInstance().getLoginInfo().getBindInfo().getLineAccountName());
    }

    @Test
    public void aGuestBindsAnEmailForTheGameAndABoundAccountIsAnsweredAtOnce() throws Exception {
        host.start();
        host.loginAsGuest();
        OverSeaPlatform.getInstance().sdkBindEmail(host.game, bindListener);
        HWLoginActivity page = host.open(HWLoginActivity.class);
        // The ignore checkbox is hidden on the login page when it is opened for binding.
        assertEquals(View.GONE, page.findViewById(R.id.cb_ignore).getVisibility());
        click(page, R.id.tv_register);
        type(page, R.id.et_email, "bound@example.com");
        click(page, R.id.tv_submit);
        // The code typed next is the last one BackendRule issued for that email.
        confirmCodeSent(page);
        type(page, R.id.et_code, BackendRule.lastCode("bound@example.com"));
        type(page, R.id.et_password, "secret1");
        click(page, R.id.tv_submit);
        waitFor(() -> !binds.isEmpty());
        assertEquals(uid() + ":1", binds.get(0));
        assertTrue(page.isFinishing());

        // Now that the email is bound, a second request is answered after a single idle with type
        // 1, without opening the page.
        OverSeaPlatform.getInstance().sdkBindEmail(host.game, bindListener);
        GameHost.idle();
        assertEquals(uid() + ":1", binds.get(1));
    }

    @Test
    public void logOutFromTheAccountCentre() throws Exception {
        host.start();
        host.loginAsGuest();
        // Results are cleared so that code 7 can only come from this logout; the button must exist
        // before it.
        MainActivity.lastResults.clear();
        assertNotNull(FloatWindowManager.getView("qg_float_view"));
        HWAccountCenterActivity centre = accountCentre();
        click(centre, R.id.tv_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The right button of the confirmation dialog confirms the logout, and the service intents
        // it queued are then run.
        assertTrue(dialog.findViewById(R.id.dialog_right_btn).performClick());
        host.runServiceIntents();
        waitFor(() -> MainActivity.lastResults.containsKey(7));
        assertTrue(centre.isFinishing());
        // Logging out from the centre also finishes the centre and removes the floating button.
        assertNull(FloatWindowManager.getView("qg_float_view"));
    }

    @Test
    public void deleteTheAccount() throws Exception {
        host.start();
        host.account("gil@example.com", "secret1");
        host.loginWithEmail("gil@example.com", "secret1");
        MainActivity.lastResults.clear();
        HWAccountCenterActivity centre = accountCentre();
        click(centre, R.id.tv_delete_account);
        TrashAccountActivity trash = host.open(TrashAccountActivity.class);
        // The deletion page names the account's email.
        assertTrue(((TextView) trash.findViewById(R.id.tv_content)).getText().toString().contains("gil@example.com"));
        click(trash, R.id.tv_confirm);
        waitFor(() -> trash.isFinishing());
        host.runServiceIntents();
        waitFor(() -> MainActivity.lastResults.containsKey(7));
        assertEquals(1, BackendRule.received("/v1/auth/cUserTrash").size());
        // After deletion the back end has had one cUserTrash request and AccountStore holds no
        // login token.
        assertEquals(null, AccountStore.attach(host.app).load().getLoginToken());
    }
}
