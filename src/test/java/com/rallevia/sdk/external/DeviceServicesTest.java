/*
 * Robolectric tests of OverSeaPlatform's device features against a local backend supplied by
 * BackendRule: the network check, event delivery, in-app review, install referrer, store update,
 * exit and IP info. Most tests first start MainActivity through startGame, which waits for its
 * init result under key 1. They then call an OverSeaPlatform method and poll with waitFor until a
 * toast, a backend request or a listener callback appears. Backend requests are checked by path
 * through BackendRule.received, and settings such as netcheck.open change how the backend answers.
 * MainActivity.lastResults is static and shared between tests, so forgetResults clears it before
 * each one.
 */
package com.rallevia.sdk.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import backend.BackendRule;

import com.daldarex.global.gp.MainActivity;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.rallevia.android.sdk.constans.QGDataDeliverConstant;
import com.rallevia.android.sdk.service.QuickGameSdkService;
import com.rallevia.sdk.listener.AppReviewListener;
import com.rallevia.sdk.listener.SDKExitListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void forgetResults() {
        MainActivity.lastResults.clear();
    }

    /**
     * Polls the condition for up to 30 seconds. Each round drains the main looper so posted
     * callbacks run, then sleeps 20 ms so background work can progress. The final assert fails the
     * test if time ran out, instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the game and awaits init's answer, so that it cannot reach the next test's start. */
    private static Activity startGame() throws InterruptedException {
        // Removing key 1 first makes the wait below see this start's init result, not one left by
        // an earlier start in the same test, as in the referrer test which starts the game twice.
        MainActivity.lastResults.remove(1);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.lastResults.containsKey(1));
        return activity;
    }

    @Test
    public void theNetCheckPostsTheDevicesNetworkAndSaysSo() throws Exception {
        Activity activity = startGame();
        // The net check runs only once the mopub_user preferences hold a non-empty domainUrl,
        // which appears some time after the game starts.
        waitFor(() -> !activity.getSharedPreferences("mopub_user", Context.MODE_PRIVATE).getString("domainUrl", "").isEmpty());

        OverSeaPlatform.getInstance().sdkNetCheck(activity, "");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(com.rallevia.android.sdk.R.string.sdk_net_check_hint_success), ShadowToast.getTextOfLatestToast());
        // A single post is required, so a check that posts twice also fails here.
        List<Map<String, String>> posted = BackendRule.received("/net/clientNetInfo");
        assertEquals(1, posted.size());
        assertEquals("1001", posted.get(0).get("gameId"));
        assertEquals("com.daldarex.global.gp", posted.get(0).get("packageName"));
    }

    @Test
    public void aRefusedNetCheckSaysSo() throws Exception {
        // With netcheck.open at 0 the backend refuses the check, so the toast must be the failure
        // hint instead of the success one.
        BackendRule.setting("netcheck.open", "0");
        Activity activity = startGame();

        OverSeaPlatform.getInstance().sdkNetCheck(activity, "");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(com.rallevia.android.sdk.R.string.sdk_net_check_hint_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeliveredEventReachesTheBackEndByItsCode() throws Exception {
        Activity activity = startGame();
        waitFor(() -> MainActivity.lastResults.containsKey(1));
        ServiceController<QuickGameSdkService> service = Robolectric.buildService(QuickGameSdkService.class).create();

        // A first command carrying only the action, with no data_deliver_type extra, must not
        // reach /v1/system/dmsg, because exactly one delivery is expected afterwards.
        service.withIntent(new Intent("com.rallevia.android.ACTION_DATA_DELIVER")).startCommand(0, 1);
        Intent deliver = new Intent("com.rallevia.android.ACTION_DATA_DELIVER");
        deliver.putExtra("data_deliver_type", QGDataDeliverConstant.QUICK_LOGIN_SUCCESS);
        service.withIntent(deliver).startCommand(0, 2);
        waitFor(() -> !BackendRule.received("/v1/system/dmsg").isEmpty());

        List<Map<String, String>> delivered = BackendRule.received("/v1/system/dmsg");
        assertEquals(1, delivered.size());
        // The backend receives the delivery type's numeric code as func_code, written as a decimal
        // string.
        assertEquals(String.valueOf(QGDataDeliverConstant.QUICK_LOGIN_SUCCESS), delivered.get(0).get("func_code"));
        service.destroy();
    }

    @Test
    public void withoutThePlayStoreTheReviewReportsAnException() throws Exception {
        Activity activity = startGame();
        AtomicReference<String> exception = new AtomicReference<>();
        // This test expects sdkScore to call onException with the fixed message below when no Play
        // Store is present. onFinish records a prefixed text, so a wrong callback shows up plainly
        // in the failure.
        OverSeaPlatform.getInstance().sdkScore(activity, activity.getPackageName(), new AppReviewListener() {
            @Override
            public void onFinish(String response) {
                exception.set("finished: " + response);
            }

            @Override
            public void onException(String response) {
                exception.set(response);
            }
        });
        waitFor(() -> exception.get() != null);

        assertEquals("has not create ReviewInfo object", exception.get());
    }

    @Test
    public void theInstallReferrerIsReadOnceAndStoredAsTheMediaSource() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A store package is installed, its GetInstallReferrerService is registered under the bind
        // action, and a stub is bound to that component, so the referrer client can connect
        // without a real store.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(context.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(context.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        AtomicInteger asked = new AtomicInteger();
        // The stub counts calls to c and returns a bundle whose install_referrer value is expected
        // later in the saved preferences.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                asked.incrementAndGet();
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=google-play&utm_medium=organic");
                return details;
            }
        });

        // Starting twice checks that the referrer is read once per install. The second start must
        // not query the stub again, and the value must land in jjsdkdata under mediaSource.
        startGame();
        startGame();

        assertEquals(1, asked.get());
        assertEquals("utm_source=google-play&utm_medium=organic",
                context.getSharedPreferences("jjsdkdata", Context.MODE_PRIVATE).getString("mediaSource", ""));
    }

    @Test
    public void appUpdateOpensTheGamesStorePage() throws Exception {
        Activity activity = startGame();
        // Idling the main looper lets the store intent start even if sdkAppUpdate posts it instead
        // of starting it directly.
        OverSeaPlatform.getInstance().sdkAppUpdate(activity);
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is opened through the market scheme for the game's own package and pinned
        // to the package com.android.vending.
        assertEquals(Uri.parse("market://details?id=com.daldarex.global.gp"), store.getData());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void exitSucceedsAtOnce() throws Exception {
        Activity activity = startGame();
        AtomicReference<String> exited = new AtomicReference<>();
        // No wait follows sdkExit. The listener must already have been called when it returns, or
        // exited.get() is null and the JSON parse fails.
        OverSeaPlatform.getInstance().sdkExit(new SDKExitListener() {
            @Override
            public void exitSuccess(String object) {
                exited.set(object);
            }

            @Override
            public void exitFail(String errorCode) {
                exited.set("failed: " + errorCode);
            }
        }, activity, "");

        JSONObject result = new JSONObject(exited.get());
        assertEquals(1, result.getInt("resultCode"));
        assertEquals("success", result.getString("message"));
    }

    @Test
    public void ipInfoIsTheCountryLookupsAnswerElseALocaleGuess() throws Exception {
        Activity activity = startGame();
        // Waiting for key 22 ensures that the result getIPInfo is compared against has arrived
        // before it is read.
        waitFor(() -> MainActivity.lastResults.containsKey(22));

        JSONObject looked = new JSONObject(OverSeaPlatform.getInstance().getIPInfo(activity));
        assertEquals(MainActivity.lastResults.get(22).getInt("area"), looked.getInt("area"));
        assertEquals("0", looked.getString("exclusiveServer"));

        // Clearing the jjipinfo preferences removes the stored lookup, so getIPInfo falls back to
        // a guess from the default locale: its country lower-cased and area 1.
        activity.getSharedPreferences("jjipinfo", Context.MODE_PRIVATE).edit().clear().commit();
        JSONObject guessed = new JSONObject(OverSeaPlatform.getInstance().getIPInfo(activity));
        assertEquals(java.util.Locale.getDefault().getCountry().toLowerCase(), guessed.getString("country"));
        assertEquals("1", guessed.getString("area"));
    }
}
