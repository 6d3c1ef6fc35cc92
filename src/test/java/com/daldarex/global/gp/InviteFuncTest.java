/*
 * Follows the invite flow end to end on a logged-in guest who has entered the game. Asking for the
 * invite code starts a share chooser whose text holds an eight-character code. A code made through
 * BaseSDKHttpRequset for another player is then accepted with returnCode 000, and an unknown code
 * is refused. InviteFunc's answers are read back from its log lines through lastCheck.
 */
package com.daldarex.global.gp;

import static com.rallevia.android.sdk.activity.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.BackendRule;

import com.rallevia.android.sdk.activity.GameHost;
import com.rallevia.sdk.listener.SDKInviteListener;
import com.rallevia.sdk.request.BaseSDKHttpRequset;

import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InviteFuncTest {
    @Rule public BackendRule backend = new BackendRule();
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The answer to the last code the player entered, as InviteFunc logs it. */
    private static String lastCheck() {
        // Scans every log line under InviteFunc's tag and keeps the last answer found, or null if
        // there is none; clearing ShadowLog makes it null again.
        String answer = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(InviteFunc.TAG)) {
            if (item.msg.startsWith("UUSDKSubmitInviteCode onSuccess result: ")) {
                answer = item.msg.substring("UUSDKSubmitInviteCode onSuccess result: ".length());
            }
        }
        return answer;
    }

    @Test
    public void theInviteCodeIsSharedAndACodeTheBackEndMadeIsAccepted() throws Exception {
        MainActivity game = host.start();
        host.loginAsGuest();
        // The role has to be entered before the invite code is asked for.
        host.sdk().SendEnterGameMsg("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,\"serverId\":\"s1\","
                + "\"serverName\":\"Server 1\",\"areaId\":\"1\"}");

        InviteFunc.getInviteCode(game);
        AtomicReference<Intent> chooser = new AtomicReference<>();
        // Polls the activities started for result and keeps the first chooser; any other started
        // activity is passed over.
        waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.intent.getAction())) {
                chooser.set(started.intent);
            }
            return chooser.get() != null;
        });
        // The share intent itself sits inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.get().getParcelableExtra(Intent.EXTRA_INTENT);
        // The code is taken to be exactly eight word characters, followed by the store link.
        Matcher code = Pattern.compile("Enter my invite code (\\w{8}) for a gift: https://play.google.com/")
                .matcher(send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), code.find());

        // Another player's code, made on their device.
        AtomicReference<String> other = new AtomicReference<>();
        // Both callbacks store the reply, so the wait ends on failure as well as on success.
        BaseSDKHttpRequset.createInviteCode(game, "200001", "s1", "r2", new SDKInviteListener() {
            public void onSuccess(String s) { other.set(s); }
            public void onFail(String s) { other.set(s); }
        });
        waitFor(() -> other.get() != null);
        // The code made for the other player is read from the reply's message field.
        InviteFunc.checkInviteCode(game, new JSONObject(other.get()).getString("message"));
        waitFor(() -> lastCheck() != null);
        assertEquals("000", new JSONObject(lastCheck()).getString("returnCode"));

        // Logs are cleared so that lastCheck cannot return the answer to the earlier code.
        ShadowLog.clear();
        InviteFunc.checkInviteCode(game, "NOSUCHCD");
        waitFor(() -> lastCheck() != null);
        assertEquals("no such invite code", new JSONObject(lastCheck()).getString("message"));
    }
}
