/*
 * Opens the SDK's customer service through OverSeaPlatform.sdkService after Game.start and
 * Game.play have logged player u100 in and entered the game as "Red Dragon" on server s1. By
 * default UUService starts; with the UUService metadata set to "1", UUFAQService starts instead.
 * Each test reads the URL loaded into the started activity's WebView, checks that it carries the
 * player's ids, then fetches that URL to check what the back end serves.
 */
package com.uu.sdk.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.daldarex.global.gp.MainActivity;
import com.rallevia.sdk.external.OverSeaPlatform;
import com.uu.community.Game;
import com.uu.sdk.service.ui.UUFAQService;
import com.uu.sdk.service.ui.UUService;

import backend.Backend;
import backend.BackendRule;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @BeforeClass
    public static void startBackend() {
        BackendRule.ensureStarted();
    }

    /**
     * The page's WebView is taken as the first child of the content view; a different view layout
     * there would fail the cast.
     */
    private static String pageOf(Activity page) {
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void theCustomerServicePageOpensWithThePlayersIds() throws Exception {
        MainActivity game = Game.start();
        // Game.play reports the login through the core's callback, sends the enter-game message
        // with the role and server, then runs the looper for about 300 ms so both are handled.
        Game.play(game, "u100", "r7", "Red Dragon", "s1", "Server 1");

        OverSeaPlatform.getInstance().sdkService(game);
        // A short run of the looper lets work that sdkService posted finish before the started
        // Intent is looked for.
        Game.idleUntil(() -> false, 100);
        String url = pageOf(Game.next(game, UUService.class));

        assertTrue(url, url.startsWith(Backend.BASE + "/service/page?"));
        // Values with spaces appear percent-encoded as %20 in the URL, so the fields are matched
        // in that form.
        for (String field : new String[]{"userId=u100", "userName=Red%20Dragon", "serverId=s1", "serverName=Server%201", "game=1001"}) {
            assertTrue(url, url.contains(field));
        }
        String page = Game.get(url);
        // Game.get puts the HTTP status before the body, so the "200 " prefix checks that the page
        // loaded.
        assertTrue(page, page.startsWith("200 ") && page.contains("Player u100: Red Dragon on Server 1 (s1)"));
    }

    @Test
    public void anyOtherServiceSettingOpensTheFaqPage() throws Exception {
        MainActivity game = Game.start();
        // Setting the metadata on the shadow package info at run time takes effect here, before
        // sdkService reads it.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData.putString("UUService", "1");
        Game.play(game, "u100", "r7", "Red Dragon", "s1", "Server 1");

        OverSeaPlatform.getInstance().sdkService(game);
        Game.idleUntil(() -> false, 100);
        String url = pageOf(Game.next(game, UUFAQService.class));

        assertTrue(url, url.startsWith(Backend.BASE + "/service/faq?"));
        // The FAQ URL names the role as roleName, where the service page used userName.
        for (String field : new String[]{"userId=u100", "roleName=Red%20Dragon", "serverId=s1", "serverName=Server%201"}) {
            assertTrue(url, url.contains(field));
        }
        String page = Game.get(url);
        assertTrue(page, page.contains("Player u100: Red Dragon on Server 1 (s1)") && page.contains("How do I keep my progress?"));
    }
}
