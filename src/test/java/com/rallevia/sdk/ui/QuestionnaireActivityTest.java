/*
 * Tests the questionnaire flow. sdkQuestionnaire opens QuestionnaireActivity, its WebView loads
 * the backend's questionnaire page with the player's ids, and the page's questionInterface reports
 * success, failure or cancel to the game's listener. open starts the game, plays in as a fixed
 * player, registers a listener that records each outcome in order, and returns the opened
 * activity. The tests then call the interface methods directly and press Back to check what the
 * game hears and when the activity finishes.
 */
package com.rallevia.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.daldarex.global.gp.MainActivity;
import com.rallevia.sdk.external.OverSeaPlatform;
import com.rallevia.sdk.listener.SDKQuestionListener;
import com.uu.community.Game;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.BackendRule;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @BeforeClass
    public static void startBackend() {
        BackendRule.ensureStarted();
    }

    /** What the game hears from the questionnaire, in order. */
    private final List<String> heard = new ArrayList<>();

    private QuestionnaireActivity open() throws Exception {
        MainActivity game = Game.start();
        // Game.play sets the user, role and server ids that must reappear in the page URL.
        Game.play(game, "u100", "r7", "Red Dragon", "s1", "Server 1");
        OverSeaPlatform.getInstance().sdkQuestionnaire(game, "", new SDKQuestionListener() {
            @Override
            public void onSuccess(String object) {
                heard.add("success");
            }

            @Override
            public void onFail(String errorCode) {
                heard.add("fail");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        // With a condition that never holds, idleUntil idles for its whole limit of 100, giving
        // posted work such as the activity start time to run before Game.next looks for it.
        Game.idleUntil(() -> false, 100);
        return Game.next(game, QuestionnaireActivity.class);
    }

    /** The page's script calls: the interface the activity gave the page. */
    private static QuestionnaireActivity.QuestionInterface page(QuestionnaireActivity questionnaire) {
        return (QuestionnaireActivity.QuestionInterface) shadowOf(questionnaire.webView).getJavascriptInterface("questionInterface");
    }

    @Test
    public void theQuestionnaireOpensWithThePlayersIdsAndItsSuccessReachesTheGame() throws Exception {
        QuestionnaireActivity questionnaire = open();
        String url = shadowOf(questionnaire.webView).getLastLoadedUrl();

        assertTrue(url, url.startsWith(Backend.BASE + "/questionnaire/page?"));
        // The test passes no role level or channel, yet the URL must carry roleLevel=12 and
        // channelId=1 along with the ids it was given.
        for (String field : new String[]{"userId=u100", "roleId=r7", "serverId=s1", "roleLevel=12", "channelId=1", "UUyxbmDYX=1001"}) {
            assertTrue(url, url.contains(field));
        }
        String form = Game.get(url);
        // The backend form must echo the user and role ids back as input values.
        assertTrue(form, form.contains("name=\"userId\" value=\"u100\"") && form.contains("name=\"roleId\" value=\"r7\""));

        page(questionnaire).onSuccess();

        assertEquals(List.of("success"), heard);
        assertTrue(questionnaire.isFinishing());
    }

    @Test
    public void aFailureReachesTheGameAndTheBackKeyCancels() throws Exception {
        QuestionnaireActivity questionnaire = open();

        // Unlike success, a failure leaves the activity open, so the player can still cancel with
        // Back.
        page(questionnaire).onFail();
        assertEquals(List.of("fail"), heard);
        assertFalse(questionnaire.isFinishing());

        // Back, sent as a press and then a release, reports cancel after the earlier fail and then
        // finishes the activity.
        questionnaire.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        questionnaire.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("fail", "cancel"), heard);
        assertTrue(questionnaire.isFinishing());
    }
}
