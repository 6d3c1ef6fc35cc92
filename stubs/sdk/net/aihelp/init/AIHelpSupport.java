/*
 * Stand-in for the AIHelp SDK's AIHelpSupport (AIHelp is not served here): opens no help desk and
 * reaches no server. It keeps what it is given, which a test reads: whether init ran and with
 * which app id (initializedAppId), the language, the user (currentUser) and each entrance it was
 * asked to show (shownEntrances). The initialized callback is called on the main looper once init
 * has run.
 */
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import java.util.ArrayList;
import java.util.List;

public final class AIHelpSupport {
    private static final List<String> SHOWN = new ArrayList<>();
    private static boolean initialized;
    private static String appId;
    private static String language;
    private static UserConfig user;
    private static OnAIHelpInitializedCallback initializedCallback;

    private AIHelpSupport() {
    }

    /**
     * The context, apiKey and domainName are ignored and nothing is fetched; the callback always
     * reports success.
     */
    public static synchronized void init(Context context, String apiKey, String domainName, String appId,
                                         String language) {
        AIHelpSupport.appId = appId;
        AIHelpSupport.language = language;
        initialized = true;
        notifyInitialized();
    }

    /** Called back once init has run (at once if it already has). */
    public static synchronized void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
        notifyInitialized();
    }

    public static synchronized void updateSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
    }

    public static synchronized void updateUserInfo(UserConfig userConfig) {
        user = userConfig;
    }

    public static synchronized void show(ApiConfig apiConfig) {
        SHOWN.add(apiConfig.getEntranceId());
    }

    public static synchronized void show(String entranceId) {
        SHOWN.add(entranceId);
    }

    private static void notifyInitialized() {
        OnAIHelpInitializedCallback callback = initializedCallback;
        if (initialized && callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAIHelpInitialized(true, "initialized"));
        }
    }

    /** Test hook: the app id init was given, or null before init. */
    public static synchronized String initializedAppId() {
        return appId;
    }

    /** Test hook: the language from init or updateSDKLanguage. */
    public static synchronized String language() {
        return language;
    }

    /** Test hook: the user last given to updateUserInfo. */
    public static synchronized UserConfig currentUser() {
        return user;
    }

    /** Test hook: the entrance ids show was asked to open, oldest first. */
    public static synchronized List<String> shownEntrances() {
        return new ArrayList<>(SHOWN);
    }

    /** Test hook: forgets everything above and the callback. */
    public static synchronized void reset() {
        SHOWN.clear();
        initialized = false;
        appId = null;
        language = null;
        user = null;
        initializedCallback = null;
    }
}
