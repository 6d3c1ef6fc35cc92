package com.rallevia.android.sdk.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.daldarex.global.gp.EroupeGoogleSDK;
import com.daldarex.global.gp.MainActivity;
import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.account.AccountStore;
import com.rallevia.android.sdk.account.ProductInfo;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.device.SdkUtils;
import com.rallevia.android.sdk.service.QuickGameSdkService;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.sdk.implement.SDKImplement;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays the Android host for the login and account tests: starts the game's activity, hands the
 * SDK's bind requests the service's binders, runs the service for the intents the SDK starts it
 * with, and opens the activities the SDK starts (resolved through the manifest).
 */
public class GameHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<?>> controllers = new ArrayList<>();
    public MainActivity game;
    public QuickGameSdkService service;

    /**
     * Robolectric runs every test in the same JVM, so static state from the last test must be
     * cleared first. This covers results, session, account store, login types and login mode.
     */
    public GameHost() throws Exception {
        MainActivity.lastResults.clear();
        MainActivity.lastMessages.clear();
        UserSession.getInstance().setLoginInfo(null);
        QuickGameSdkImpl.getInstance().setAgreeChecked(false);
        AccountStore.Holder.INSTANCE = new AccountStore();
        ProductInfo.loginTypes.clear();
        resetLoginMode();
        // the agreement is asked for by its own test
        app.getSharedPreferences("jjsdk_info", 0).edit().putBoolean("isAgree", true).commit();
    }

    /** LoginModeConfig reads the meta-data once; this makes it read them again. */
    public void resetLoginMode() throws Exception {
        // Clearing the private static instance makes the next read rebuild it from the current
        // meta-data. It must run after setMeta and before the SDK next reads the mode.
        Field mode = Class.forName("com.rallevia.android.sdk.config.LoginModeConfig").getDeclaredField("instance");
        mode.setAccessible(true);
        mode.set(null, null);
    }

    public void setMeta(String key, boolean value) throws Exception {
        // This edits the package's meta-data in place. LoginModeConfig only sees the change once
        // its instance is reset, either by the constructor or by resetLoginMode.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putBoolean(key, value);
    }

    /** Starts the game and waits for the SDK's init (code 1); the service is then ready to bind. */
    public MainActivity start() {
        // setup() drives the activity through create, start and resume, as the system would on
        // launch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        game = controller.get();
        waitFor(() -> MainActivity.lastResults.containsKey(1));
        // The service is built only after init has reported code 1.
        service = Robolectric.buildService(QuickGameSdkService.class).create().get();
        ShadowApplication shadowApp = shadowOf(app);
        // bindService connects only the intents registered here. An SDK bind with any other action
        // gets no binder.
        for (String action : new String[]{"com.rallevia.android.sdk.ACCOUNT_SERVICE", "com.rallevia.android.sdk.USER_CENTER_SERVICE"}) {
            Intent intent = new Intent(app, QuickGameSdkService.class).setAction(action);
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, QuickGameSdkService.class), service.onBind(intent));
        }
        return game;
    }

    public EroupeGoogleSDK sdk() {
        // The manifest names this class as the application, so the cast holds only under that
        // manifest.
        return (EroupeGoogleSDK) app;
    }

    /** Opens the next activity the SDK started, as the system would resolve its intent. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Class<T> expected) throws Exception {
        // peekStarted throws away started intents that are not for the expected activity. Anything
        // the SDK started before it is lost.
        waitFor(() -> peekStarted(expected) != null);
        // This is the same intent that peekStarted just accepted.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        controllers.add(controller);
        // Lets fragment transactions posted during setup run, so the returned page shows its first
        // fragment.
        idle();
        return controller.get();
    }

    private Intent peekStarted(Class<?> expected) {
        Intent intent = shadowOf(app).peekNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // An explicit intent names its class. An implicit one is resolved through the manifest, as
        // the system would.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            name = info == null ? null : info.activityInfo.name;
        }
        // A mismatched intent is consumed, so the next round peeks at the one after it.
        if (!expected.getName().equals(name)) {
            shadowOf(app).getNextStartedActivity();
            return null;
        }
        return intent;
    }

    /** Runs the service for each intent the SDK started it with. */
    public void runServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (QuickGameSdkService.class.getName().equals(intent.getComponent().getClassName())) {
                // Every run uses startId 1. Services started for other classes are dropped.
                service.onStartCommand(intent, 0, 1);
            }
        }
        idle();
    }

    /** Logs in with the game's login() on the default page; returns the code-3 answer. */
    public JSONObject loginWithEmail(String email, String password) throws Exception {
        sdk().login();
        HWLoginActivity page = open(HWLoginActivity.class);
        type(page, com.rallevia.android.sdk.R.id.et_email, email);
        type(page, com.rallevia.android.sdk.R.id.et_password, password);
        click(page, com.rallevia.android.sdk.R.id.tv_login);
        // Code 3 is the login answer the game receives.
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        return MainActivity.lastResults.get(3);
    }

    /** A guest account, then "play now" on the bind guide; returns the code-3 answer. */
    public JSONObject loginAsGuest() throws Exception {
        sdk().login();
        HWLoginActivity page = open(HWLoginActivity.class);
        click(page, com.rallevia.android.sdk.R.id.tv_guest);
        // A guest login first shows the bind guide, and tv_continue appears only once its view is
        // built.
        waitFor(() -> page.findViewById(com.rallevia.android.sdk.R.id.tv_continue) != null);
        click(page, com.rallevia.android.sdk.R.id.tv_continue);
        waitFor(() -> MainActivity.lastResults.containsKey(3));
        return MainActivity.lastResults.get(3);
    }

    /** An e-mail account made straight at the back end, as another device would; its uid. */
    public String account(String email, String password) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", email);
        // The password is sent as SdkUtils.md5 of the plain text. The login tests later type the
        // plain text on the page and still log in.
        params.put("password", SdkUtils.md5(password));
        // This goes straight to the back end, so no session or saved account is set on this
        // device.
        JSONObject answer = ApiEndpoints.registerUser(RequestBuilder.build(app, params));
        return answer.getJSONObject("data").getJSONObject("userData").getString("uid");
    }

    /** Waits for the "code sent" dialog on the page and confirms it. */
    public static void confirmCodeSent(FragmentActivity page) {
        // The dialog is tagged with its own message text.
        String tag = page.getString(com.rallevia.android.sdk.R.string.hw_msg_send_code_successful);
        // A fragment is found by tag before its view exists, so the wait needs both.
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        View confirm = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag)).getView()
                .findViewById(com.rallevia.android.sdk.R.id.tv_confirm);
        // performClick returns false when no listener is set, so this also checks that the button
        // does something.
        assertTrue(confirm.performClick());
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        // The message names the resource entry, so a layout without the field fails in a readable
        // way.
        assertNotNull("no field " + activity.getResources().getResourceEntryName(id), edit);
        edit.setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        assertTrue(view.performClick());
        idle();
    }

    public static void idle() {
        // Runs only the tasks due now and does not move the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper (and its clock) run until the condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time: 20000 ms, or 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper clock 100 ms so delayed posts run. The short sleep gives
            // background threads such as network calls real time to finish. The looper clock can
            // therefore run well past 20 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Closes what the test opened, so no receiver outlives it. */
    public void close() {
        // Activities close newest first, so pages opened over the game go before it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the SDK
                try {
                    // pause() throws for an activity the SDK already finished. Destroy alone is
                    // still tried, and a second failure means it is already gone.
                    controllers.get(i).destroy();
                } catch (RuntimeException ignored) {
                    // already destroyed
                }
            }
        }
        if (service != null) {
            // The service is stopped after the activities that bound to it.
            service.onDestroy();
        }
        // Clearing the static SDK makes the next test's MainActivity build a new one.
        SDKImplement.instance = null;
    }
}
