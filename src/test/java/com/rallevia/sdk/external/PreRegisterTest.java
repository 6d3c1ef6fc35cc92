/*
 * Tests that a guest who took part in pre-registration is registered with the backend once, after
 * entering the game, and that the game's pre-register listener hears of it. GameHost wraps the app
 * and the SDK. Each test starts it, logs in as a guest, sends ROLE as the enter-game message, and
 * then polls the backend's received requests. setUp installs a listener that records a success as
 * uid, role and server, and a failure as fail plus its code.
 */
package com.rallevia.sdk.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendRule;

import com.rallevia.android.sdk.activity.GameHost;
import com.rallevia.sdk.listener.SDKPreRegisterListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreRegisterTest {
    /**
     * The roleId r9 and serverId s2 here are the values the registration and the listener must
     * carry.
     */
    private static final String ROLE = "{\"roleId\":\"r9\",\"roleName\":\"Early\",\"roleLevel\":1,\"serverId\":\"s2\",\"serverName\":\"Server 2\",\"areaId\":\"5\"}";

    @Rule
    public BackendRule backend = new BackendRule();
    private GameHost host;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        OverSeaPlatform.getInstance().setPregisterListener(new SDKPreRegisterListener() {
            @Override
            public void onSuccess(String userId, String roleId, String serverId) {
                heard.add(userId + " " + roleId + " " + serverId);
            }

            @Override
            public void onFail(int code, String msg) {
                heard.add("fail " + code);
            }
        });
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void aPreRegisteredPlayerIsRegisteredOncePerInstallAndTheGameHearsOfIt() throws Exception {
        // This device took part in the pre-registration: its logins say so.
        host.app.getSharedPreferences("preRegistration", 0).edit().putBoolean("preRegistration", true).commit();
        host.start();
        String uid = host.loginAsGuest().getString("uid");

        host.sdk().SendEnterGameMsg(ROLE);
        // Both the backend request and the SDKPreRegister isRegister flag are awaited, so the
        // second enter-game message is sent only after the SDK has recorded the registration.
        GameHost.waitFor(() -> !BackendRule.received("/preregister").isEmpty()
                && host.app.getSharedPreferences("SDKPreRegister", 0).getBoolean("isRegister", false));
        host.sdk().SendEnterGameMsg(ROLE);
        // Each enter-game message posts a /collect/userNewLogin, so two of these show that the
        // second message was fully handled.
        GameHost.waitFor(() -> BackendRule.received("/collect/userNewLogin").size() == 2);

        // The listener is called twice, once per enter-game message, while /preregister is hit
        // only once.
        assertEquals(2, heard.size());
        assertEquals(uid + " r9 s2", heard.get(0));
        List<Map<String, String>> registered = BackendRule.received("/preregister");
        assertEquals(1, registered.size());
        assertEquals(uid, registered.get(0).get("userId"));
        assertEquals("r9", registered.get(0).get("roleId"));
        assertEquals("s2", registered.get(0).get("serverId"));
    }

    @Test
    public void aPlayerWhoDidNotPreRegisterIsNotRegistered() throws Exception {
        host.start();
        host.loginAsGuest();

        host.sdk().SendEnterGameMsg(ROLE);
        // Without the preRegistration flag, the login post is the sign that the message was
        // handled, and neither the listener nor /preregister may be reached.
        GameHost.waitFor(() -> !BackendRule.received("/collect/userNewLogin").isEmpty());

        assertTrue(heard.isEmpty());
        assertTrue(BackendRule.received("/preregister").isEmpty());
    }
}
