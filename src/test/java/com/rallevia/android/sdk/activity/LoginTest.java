/*
 * Exercises the SDK's login screen end to end under Robolectric against the local back end: e-mail
 * sign-up and login, verification codes, password reset, guest play and binding, saved-token
 * login, migration codes, third-party logins, the Japanese layout, agreement links, free login and
 * logout. Each test gets a fresh GameHost and sets any manifest meta-data before host.start(). It
 * then opens the page the SDK starts and checks the result the game got under code 3 (code 7 for
 * logout), along with the requests the back end received.
 */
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

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daldarex.global.gp.EroupeGoogleSDK;
import com.daldarex.global.gp.MainActivity;
import com.facebook.login.LoginManager;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.bindemail.BindEmailFragment;
import com.rallevia.android.sdk.account.bindemail.ForgotPasswordFragment;
import com.rallevia.android.sdk.account.bindemail.GameTipsFragment;
import com.rallevia.android.sdk.account.bindemail.LoginFragmentJapan;
import com.rallevia.android.sdk.account.bindemail.QuickLoginFragment;
import com.rallevia.android.sdk.account.bindemail.RegisterFragment;
import com.rallevia.android.sdk.account.bindemail.ResetPasswordFragment;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.sdk.external.OverSeaPlatform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Local back end; its recorded requests, sent codes and settings are read or set through its
     * static methods.
     */
    @Rule
    public BackendRule backend = new BackendRule();
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        // Clears the game's recorded results, the session and the account store, and marks the
        // agreement as accepted, so only the agreement test sees that dialog.
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The session's login token shows in no log line of this tag. */
    private static void assertTokenNotLogged(String tag) {
        // Needs a logged-in session, since getLoginInfo() is dereferenced. Only the log lines of
        // the given tag are searched.
        String token = UserSession.getInstance().getLoginInfo().getAuthToken();
        assertTrue(ShadowLog.getLogsForTag(tag).stream().noneMatch(log -> log.msg.contains(token)));
    }

    private static String alertText() {
        // Null while no alert has been shown; callers compare an expected string against it, so
        // null just keeps waitFor polling.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private HWLoginActivity loginPage() throws Exception {
        // login() starts the login activity by intent; open() waits for that intent and builds the
        // activity from it.
        host.sdk().login();
        return host.open(HWLoginActivity.class);
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> calls = BackendRule.received(path);
        // The path must have been called at least once; with an empty list, index -1 is read and
        // the get throws.
        return calls.get(calls.size() - 1);
    }

    @Test
    public void loginShowsTheDefaultPageAndTheQuickPageWhenAsked() throws Exception {
        host.start();
        HWLoginActivity page = loginPage();
        // Without mode meta-data the page opens on QuickLoginFragment with the e-mail login and
        // Facebook buttons, and back finishes it.
        assertTrue(page.currentFragment instanceof QuickLoginFragment);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_fb_login).getVisibility());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // LoginModeConfig caches the meta-data, so it is reset after quickMode is set; the next
        // login then opens ForgotPasswordFragment, which has the guest button.
        host.setMeta("quickMode", true);
        host.resetLoginMode();
        HWLoginActivity quick = loginPage();
        assertTrue(quick.currentFragment instanceof ForgotPasswordFragment);
        assertNotNull(quick.findViewById(R.id.tv_guest));
    }

    @Test
    public void registerWithEmailAndPassword() throws Exception {
        host.start();
        HWLoginActivity page = loginPage();
        click(page, R.id.tv_register);
        assertTrue(page.currentFragment instanceof RegisterFragment);
        // Without isNeedVerify the code row is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.ll_code).getVisibility());
        type(page, R.id.et_email, "new@example.com");
        type(page, R.id.et_password, "secret1");
        click(page, R.id.tv_signUp);
        // The first sign-up is refused with the agreement toast because the box is unticked.
        assertEquals(page.getString(R.string.sdk_agreement_content3), ShadowToast.getTextOfLatestToast());

        ((CheckBox) page.findViewById(R.id.cb_agree)).setChecked(true);
        click(page, R.id.tv_signUp);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        assertEquals("new@example.com", last("/v1/user/registerUser").get("username"));
        // The userid handed to the game is the uid of the session the registration created.
        assertEquals(UserSession.getInstance().getLoginInfo().getUserData().getUid(), MainActivity.lastResults.get(3).getString("userid"));
    }

    @Test
    public void withTheAgreementHiddenSignUpNeedsNoTick() throws Exception {
        // Set before start() so the login mode reads it; with the agreement hidden, the unticked
        // box does not block sign-up.
        host.setMeta("hideAgreement", true);
        host.start();
        HWLoginActivity page = loginPage();
        click(page, R.id.tv_register);
        type(page, R.id.et_email, "hidden@example.com");
        type(page, R.id.et_password, "secret1");
        click(page, R.id.tv_signUp);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        assertEquals("hidden@example.com", last("/v1/user/registerUser").get("username"));
    }

    @Test
    public void registerWithTheEmailedCodeWhenTheGameAsksForIt() throws Exception {
        // With isNeedVerify the code row shows, and sign-up needs the code the back end mailed.
        host.setMeta("isNeedVerify", true);
        host.start();
        HWLoginActivity page = loginPage();
        click(page, R.id.tv_register);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_code).getVisibility());
        ((CheckBox) page.findViewById(R.id.cb_agree)).setChecked(true);
        type(page, R.id.et_email, "coded@example.com");
        type(page, R.id.et_password, "secret1");
        click(page, R.id.tv_code_resend);
        waitFor(() -> BackendRule.lastCode("coded@example.com") != null);
        String code = BackendRule.lastCode("coded@example.com");

        // Picks a code that differs from the real one: if the sent code is 000000 it types 111111,
        // otherwise 000000, so this first attempt always fails.
        type(page, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(page, R.id.tv_signUp);
        waitFor(() -> "The verification code is wrong or has expired.".equals(alertText()));
        // A wrong code shows the alert and gives the game no login result.
        assertFalse(MainActivity.lastResults.containsKey(3));

        type(page, R.id.et_code, code);
        click(page, R.id.tv_signUp);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        // Registering reports loginType 1, the same value the e-mail login test expects.
        assertEquals("1", MainActivity.lastResults.get(3).getString("loginType"));
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        host.start();
        // The account is made straight at the back end, so the page logs in to an uid that already
        // exists.
        String uid = host.account("ann@example.com", "secret1");
        HWLoginActivity page = loginPage();

        // Local checks come first: a malformed address and then an empty password are each refused
        // with their own toast.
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
        // The back end's wrong-password answer shows as an alert; the page stays open with its
        // login button enabled for another try.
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
        // The result carries the account's uid, loginType 1, a non-empty token and platform 59.
        assertEquals("59", result.getString("platform"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theSignUpCodeIsAnsweredOnTheRegisterPageAndALaterResetLogsInWithTheNewPassword() throws Exception {
        host.setMeta("isNeedVerify", true);
        host.start();
        String uid = host.account("bob@example.com", "oldpass1");
        HWLoginActivity page = loginPage();
        click(page, R.id.tv_register);
        type(page, R.id.et_email, "bob@example.com");
        click(page, R.id.tv_code_resend);
        // Asking for a code checks the address first: one already registered gets a toast instead
        // of a code.
        waitFor(() -> "This e-mail address is already in use.".equals(ShadowToast.getTextOfLatestToast()));
        type(page, R.id.et_email, "fresh@example.com");
        click(page, R.id.tv_code_resend);
        // Once the code-sent dialog is confirmed, the page stays on the register form and keeps
        // the typed address.
        confirmCodeSent(page);
        assertTrue(page.currentFragment instanceof RegisterFragment);
        assertEquals("fresh@example.com", ((EditText) page.findViewById(R.id.et_email)).getText().toString());

        // Leaves the register form and opens the password reset from the page behind it.
        click(page, R.id.fl_exit);
        click(page, R.id.tv_forgot);
        type(page, R.id.et_email, "nobody@example.com");
        click(page, R.id.tv_submit);
        // An address with no account is refused with a toast.
        waitFor(() -> "No account uses this e-mail address.".equals(ShadowToast.getTextOfLatestToast()));

        type(page, R.id.et_email, "bob@example.com");
        click(page, R.id.tv_submit);
        confirmCodeSent(page);
        // For a known address the confirmed dialog leads to the reset form; resetting with the
        // mailed code logs in as the same uid, and the reset request names bob's address.
        assertTrue(page.currentFragment instanceof ResetPasswordFragment);
        type(page, R.id.et_code, BackendRule.lastCode("bob@example.com"));
        type(page, R.id.et_password, "newpass1");
        click(page, R.id.tv_submit);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        assertEquals(uid, MainActivity.lastResults.get(3).getString("userid"));
        assertEquals("bob@example.com", last("/v1/user/findPassByEmail").get("email"));
    }

    /** Plays as a guest and asks, from the bind guide, for a code to bind guest@example.com. */
    private HWLoginActivity guestAskedForABindCode() throws Exception {
        host.start();
        HWLoginActivity page = loginPage();
        click(page, R.id.tv_guest);
        // Guest login shows GameTipsFragment, the bind guide; its register button leads to the
        // bind form, where a code for the address is requested.
        waitFor(() -> page.currentFragment instanceof GameTipsFragment && page.findViewById(R.id.tv_continue) != null);
        click(page, R.id.tv_register);
        type(page, R.id.et_email, "guest@example.com");
        click(page, R.id.tv_submit);
        confirmCodeSent(page);
        return page;
    }

    @Test
    public void playAsGuestThenBindAnEmailFromTheBindGuide() throws Exception {
        HWLoginActivity page = guestAskedForABindCode();
        // The code plus a password binds the address, after which the game gets loginType 1 and
        // the session's bind info names the address.
        assertTrue(page.currentFragment instanceof BindEmailFragment);
        type(page, R.id.et_code, BackendRule.lastCode("guest@example.com"));
        type(page, R.id.et_password, "secret1");
        click(page, R.id.tv_submit);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        assertEquals("1", MainActivity.lastResults.get(3).getString("loginType"));
        assertEquals("guest@example.com", UserSession.getInstance().getLoginInfo().getBindInfo().getEmailAccountName());
    }

    @Test
    public void theBindGuidesPagesComeBackWhenTheActivityIsRecreated() throws Exception {
        guestAskedForABindCode();
        // Recreates the newest activity, the login page, as on a configuration change; the bind
        // form and its views must come back.
        HWLoginActivity again = (HWLoginActivity) host.controllers.get(host.controllers.size() - 1).recreate().get();
        GameHost.idle();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.qg_main_content) instanceof BindEmailFragment);
        assertNotNull(again.findViewById(R.id.tv_code_resend));
    }

    @Test
    public void theSavedAccountLogsInWithItsTokenOrSwitchesToTheLoginPage() throws Exception {
        host.start();
        String uid = host.account("cat@example.com", "secret1");
        // Logging in once saves the account, so the next login() shows the saved-account dialog.
        host.loginWithEmail("cat@example.com", "secret1");

        // Cleared so the waits below react only to the next result.
        MainActivity.lastResults.clear();
        HWLoginActivity again = loginPage();
        assertNotNull(again.tipDialog);
        TextView account = again.tipDialog.getView().findViewById(R.id.tv_account);
        assertEquals("cat@example.com", account.getText().toString());
        // The dialog's login button logs in with the saved token through autoLogin, without the
        // password.
        assertTrue(again.tipDialog.getView().findViewById(R.id.tv_login).performClick());
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        assertEquals(uid, MainActivity.lastResults.get(3).getString("userid"));
        assertFalse(BackendRule.received("/v1/user/autoLogin").isEmpty());

        HWLoginActivity other = loginPage();
        // Switch leaves the dialog for the login form, filled in with the saved address.
        assertTrue(other.tipDialog.getView().findViewById(R.id.tv_switch).performClick());
        GameHost.idle();
        assertTrue(other.currentFragment instanceof QuickLoginFragment);
        assertEquals("cat@example.com", ((EditText) other.findViewById(R.id.et_email)).getText().toString());

        // After BackendRule.reset() the saved-token login fails with the expiry alert, and the
        // page falls back to the login form.
        BackendRule.reset();
        HWLoginActivity expired = loginPage();
        assertTrue(expired.tipDialog.getView().findViewById(R.id.tv_login).performClick());
        waitFor(() -> "Your login has expired. Please log in again.".equals(alertText()));
        assertTrue(expired.currentFragment instanceof QuickLoginFragment);
    }

    @Test
    public void logInWithAMigrationCode() throws Exception {
        host.start();
        HashMap<String, Object> device = new HashMap<>();
        device.put("deviceId", "the-old-phone");
        // Makes a guest for another device id and asks the back end for its migration code, all
        // outside the page.
        JSONObject guest = ApiEndpoints.registerVisitor(RequestBuilder.build(host.app, device)).getJSONObject("data");
        HashMap<String, Object> auth = new HashMap<>();
        auth.put("token", guest.getString("authToken"));
        String code = ApiEndpoints.viewMigCode(RequestBuilder.build(host.app, auth)).getJSONObject("data").getString("cdkey");

        HWLoginActivity page = loginPage();
        type(page, R.id.et_cdkey, "NOT-A-CODE");
        click(page, R.id.tv_cdkey);
        // An unknown code gets an alert.
        waitFor(() -> "This migration code is not valid.".equals(alertText()));

        type(page, R.id.et_cdkey, code);
        click(page, R.id.tv_cdkey);
        // A valid code logs into the old guest; after the bind guide's continue, the game gets
        // that guest's uid, and the token must not appear in the binder's log lines.
        waitFor(() -> page.findViewById(R.id.tv_continue) != null);
        click(page, R.id.tv_continue);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        assertEquals(guest.getJSONObject("userData").getString("uid"), MainActivity.lastResults.get(3).getString("userid"));
        assertTokenNotLogged("QGAccountBinder");
    }

    @Test
    public void theFacebookButtonStaysWhenCancelledAndLogsInWithAnAccount() throws Exception {
        host.start();
        HWLoginActivity page = loginPage();
        // Before any account is set, the Facebook click leaves the page open on the same form and
        // sends no third-party login request.
        click(page, R.id.ll_fb_login);
        GameHost.idle();
        assertFalse(page.isFinishing());
        assertTrue(page.currentFragment instanceof QuickLoginFragment);
        assertTrue(BackendRule.received("/v1/user/userLoginByOtherSdk").isEmpty());

        // Sets the account for the next Facebook login; the back end then gets openType 6 with
        // that id, the game gets loginType 2, and neither log tag may contain the token.
        LoginManager.setNextAccount("fb-1001");
        click(page, R.id.ll_fb_login);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        assertEquals("2", MainActivity.lastResults.get(3).getString("loginType"));
        assertEquals("6", last("/v1/user/userLoginByOtherSdk").get("openType"));
        assertEquals("fb-1001", last("/v1/user/userLoginByOtherSdk").get("userOpenId"));
        assertTokenNotLogged("onThirdLoginSuccess");
        assertTokenNotLogged(EroupeGoogleSDK.TAG);
    }

    @Test
    public void theJapanesePageAsksForTheAgreementThenLogsInWithLine() throws Exception {
        // The back end's loginTypes setting and japanMode are set before start(); the Japanese
        // page needs the agreement ticked before its Line login runs.
        BackendRule.setting("loginTypes", "1,6,8,11");
        host.setMeta("japanMode", true);
        host.start();
        HWLoginActivity page = loginPage();
        assertTrue(page.currentFragment instanceof LoginFragmentJapan);
        LineLoginApi.setNextAccount("line-7", "Lin");
        click(page, R.id.ll_line);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content);
        assertEquals(page.getString(R.string.sdk_agreement_content3), toast.getText().toString());

        ((CheckBox) page.findViewById(R.id.cb_agree)).setChecked(true);
        click(page, R.id.ll_line);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        // The Line login reports loginType 5 to the game and sends the Line id as userOpenId.
        assertEquals("5", MainActivity.lastResults.get(3).getString("loginType"));
        assertEquals("line-7", last("/v1/user/userLoginByOtherSdk").get("userOpenId"));
    }

    @Test
    public void theJapanesePageGuestButtonPlaysAsGuest() throws Exception {
        host.setMeta("japanMode", true);
        host.start();
        HWLoginActivity page = loginPage();
        ((CheckBox) page.findViewById(R.id.cb_agree)).setChecked(true);
        click(page, R.id.ll_guest);
        waitFor(() -> page.findViewById(R.id.tv_continue) != null);
        click(page, R.id.tv_continue);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        // The Japanese guest button gives loginType 0, after the same continue step as guest play
        // on the default page.
        assertEquals("0", MainActivity.lastResults.get(3).getString("loginType"));
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPagesAndTheAgreementComesFirst() throws Exception {
        // Undoes the accepted agreement that GameHost stored for the other tests.
        host.app.getSharedPreferences("jjsdk_info", 0).edit().putBoolean("isAgree", false).commit();
        // the application's start-up asks the back end whether the agreement comes first
        OverSeaPlatform.getInstance().sdkApplicationInit(host.app);
        // The start-up writes isShow once the back end answers; start() runs only after that, so
        // login() shows the agreement dialog.
        waitFor(() -> host.app.getSharedPreferences("jjsdk_info", 0).getBoolean("isShow", false));
        host.start();
        host.sdk().login();
        GameHost.idle();
        android.app.Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertTrue(agreement.findViewById(R.id.tv_agreement).performClick());
        // The terms link opens a web page served by the local back end.
        WebViewActivity terms = host.open(WebViewActivity.class);
        WebView termsView = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(termsView).getLastLoadedUrl().startsWith("http://127.0.0.1:18321/"));

        // Accepting goes on to the login page; the register form's clause text holds two links,
        // and the second opens the privacy page.
        assertTrue(agreement.findViewById(R.id.dialog_ok_btn).performClick());
        HWLoginActivity page = host.open(HWLoginActivity.class);
        click(page, R.id.tv_register);
        TextView clause = page.findViewById(R.id.tv_clause_content);
        ClickableSpan[] links = ((Spanned) clause.getText()).getSpans(0, clause.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(clause);
        WebViewActivity privacy = host.open(WebViewActivity.class);
        assertEquals("PRIVACY", privacy.getIntent().getStringExtra(WebViewActivity.EXTRA_TYPE));
    }

    @Test
    public void freeLoginUsesTheSavedTokenElseAGuestWithoutAPage() throws Exception {
        // With FreeLogin the page shows no form: the first login makes a guest, and the second
        // reuses its saved token through autoLogin and gets the same uid.
        host.setMeta("FreeLogin", true);
        host.start();
        host.sdk().login();
        HWLoginActivity first = host.open(HWLoginActivity.class);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        assertNull(first.currentFragment);
        assertEquals("0", MainActivity.lastResults.get(3).getString("loginType"));
        String uid = MainActivity.lastResults.get(3).getString("userid");

        MainActivity.lastResults.clear();
        host.sdk().login();
        host.open(HWLoginActivity.class);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        assertEquals(uid, MainActivity.lastResults.get(3).getString("userid"));
        assertFalse(BackendRule.received("/v1/user/autoLogin").isEmpty());
    }

    @Test
    public void logoutGivesTheGameCodeSeven() throws Exception {
        host.start();
        host.account("dan@example.com", "secret1");
        host.loginWithEmail("dan@example.com", "secret1");
        // logout() hands its work to the service by intent; runServiceIntents runs it, after which
        // the game gets code 7 and the session is cleared.
        host.sdk().logout();
        GameHost.idle();
        host.runServiceIntents();
        waitFor(() -> MainActivity.lastResults.containsKey(7));
        assertNull(UserSession.getInstance().getLoginInfo());
    }
}
