package com.uu.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.daldarex.global.gp.EroupeGoogleSDK;
import com.daldarex.global.gp.MainActivity;
import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.bean.QGUserData;
import com.rallevia.android.sdk.model.QGUserHolder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * The game as these tests drive it: MainActivity started and initialised against the stand-in back
 * end, a player logged in (as the login page reports it to the core) and in the game.
 */
public final class Game {
    private Game() {
    }

    /**
     * Starts the game's activity (which calls the SDK's init). The pages here do not wait for the
     * init's result.
     */
    public static MainActivity start() {
        // These static lists outlive each test in the process; clearing them lets a test see only
        // its own entries.
        MainActivity.lastResults.clear();
        MainActivity.lastMessages.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is a fixed 200 ms, not a condition: the init's first posts run, but its result is
        // not awaited.
        idleUntil(() -> false, 200);
        return activity;
    }

    /** Logs uid in as the login page reports a login to the core, then enters the game with a role. */
    public static void play(MainActivity activity, String uid, String roleId, String roleName, String serverId, String serverName) throws Exception {
        QGUserData user = QGUserData.generateFromJson(new JSONObject().put("uid", uid).put("username", uid)
                .put("token", "t-" + uid).put("openType", "13"));
        QGUserHolder holder = new QGUserHolder();
        holder.setStateCode(QGUserHolder.LOGIN_SUCCESS);
        QuickGameSdkImpl.getInstance().getSdkCallback().onLoginFinished(user, holder);
        ((EroupeGoogleSDK) activity.getApplication()).SendEnterGameMsg(new JSONObject().put("roleId", roleId)
                .put("roleName", roleName).put("roleLevel", 12).put("serverId", serverId)
                .put("serverName", serverName).put("areaId", "1").toString());
        // 300 ms lets the login and the enter-game message be handled.
        idleUntil(() -> false, 300);
    }

    /** The activity of the given type that the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent found = null;
        // getNextStartedActivity removes what it returns, so this drains the queue and keeps the
        // last match. Later calls see only later starts.
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            // Implicit intents have no component and are skipped.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        if (found == null) {
            throw new AssertionError(type.getName() + " did not start");
        }
        return Robolectric.buildActivity(type, found).setup().get();
    }

    /** The status and body of a page, as the WebView would fetch it. */
    public static String get(String url) throws Exception {
        return fetch("GET", url);
    }

    /** A page's form sent, its fields in the query. */
    public static String post(String url) throws Exception {
        return fetch("POST", url);
    }

    /** The WebView's URL parser escapes the spaces the pages' queries carry as they are. */
    private static String fetch(String method, String url) throws Exception {
        // For example, "Server 1" becomes "Server%201".
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        connection.setRequestMethod(method);
        int status = connection.getResponseCode();
        // getInputStream throws on a 4xx or 5xx status, so those bodies come from the error
        // stream.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static boolean idleUntil(BooleanSupplier done) {
        return idleUntil(done, 10000);
    }

    /**
     * Runs the main looper until done holds or the time is up; its clock moves on with the real
     * one, so that the SDK's delayed retries run.
     */
    public static boolean idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round moves the looper's clock 20 ms and sleeps 20 ms. A 1000 ms wait is
            // therefore about 50 rounds, and the clock moves about as far.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            // With () -> false this is only a wait, and the false it returns is ignored.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
