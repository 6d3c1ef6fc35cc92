package com.rallevia.android.sdk.activity;

import static com.rallevia.android.sdk.activity.GameHost.click;
import static com.rallevia.android.sdk.activity.GameHost.type;
import static com.rallevia.android.sdk.activity.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.daldarex.global.gp.MainActivity;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.bindemail.ForgotPasswordFragment;
import com.rallevia.android.sdk.account.bindemail.QuickLoginFragment;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.device.SdkUtils;

import java.util.HashMap;

import backend.BackendRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** An e-mail account made straight at the back end, as another device would. */
    private String account(String email, String password) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", email);
        params.put("password", SdkUtils.md5(password));
        JSONObject answer = ApiEndpoints.registerUser(RequestBuilder.build(host.app, params));
        return answer.getJSONObject("data").getJSONObject("userData").getString("uid");
    }

    private static String alertText() {
        return String.valueOf(ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void loginShowsTheDefaultPageAndTheQuickPageWhenAsked() throws Exception {
        host.start();
        host.sdk().login();
        HWLoginActivity page = host.open(HWLoginActivity.class);
        assertTrue(page.currentFragment instanceof QuickLoginFragment);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_fb_login).getVisibility());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        host.setMeta("quickMode", true);
        host.resetLoginMode();
        host.sdk().login();
        HWLoginActivity quick = host.open(HWLoginActivity.class);
        assertTrue(quick.currentFragment instanceof ForgotPasswordFragment);
        assertNotNull(quick.findViewById(R.id.tv_guest));
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        host.start();
        String uid = account("ann@example.com", "secret1");
        host.sdk().login();
        HWLoginActivity page = host.open(HWLoginActivity.class);

        type(page, R.id.et_email, "ann@");
        type(page, R.id.et_password, "secret1");
        click(page, R.id.tv_login);
        assertEquals(page.getString(R.string.hw_error_email_invalid), ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_email, "ann@example.com");
        type(page, R.id.et_password, "");
        click(page, R.id.tv_login);
        assertEquals(page.getString(R.string.hw_error_password_empty), ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_password, "wrong-one");
        click(page, R.id.tv_login);
        waitFor(() -> "Wrong password.".equals(alertText()));
        assertFalse(page.isFinishing());
        assertTrue(page.findViewById(R.id.tv_login).isEnabled());

        type(page, R.id.et_password, "secret1");
        click(page, R.id.tv_login);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        JSONObject result = MainActivity.lastResults.get(3);
        assertEquals(uid, result.getString("userid"));
        assertEquals("1", result.getString("loginType"));
        assertFalse(result.getString("token").isEmpty());
        assertEquals("59", result.getString("platform"));
        assertTrue(page.isFinishing());
    }
}
