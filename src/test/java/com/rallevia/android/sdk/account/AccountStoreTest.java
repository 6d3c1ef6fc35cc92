/*
 * Checks that AccountStore keeps logins across a restart. Two email logins are recorded, the
 * singleton is replaced with a fresh instance, and the load must give the newest login's account
 * and token, the accounts newest first, and the open type recorded.
 */
package com.rallevia.android.sdk.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.rallevia.android.sdk.service.UserSession;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountStoreTest {

    /**
     * Puts a session with this token into UserSession, using the name as both username and bound
     * email with uid 7, then records the login with open type 13.
     */
    private void logIn(String name, String token) {
        UserSession.getInstance().setLoginInfo(AuthToken.parse("{\"authToken\":\"" + token
                + "\",\"userData\":{\"uid\":\"7\",\"username\":\"" + name + "\",\"bindInfo\":{\"email\":\"" + name + "\"}}}"));
        AccountStore.attach(RuntimeEnvironment.getApplication()).recordLogin(13);
    }

    @Test
    public void savedAccountsSurviveARestart() {
        // A fresh singleton means nothing carries over from another test; the second replacement
        // makes load read only what was stored.
        AccountStore.Holder.INSTANCE = new AccountStore();
        logIn("ann@example.com", "t1");
        logIn("bob@example.com", "t2");

        AccountStore.Holder.INSTANCE = new AccountStore();
        SavedAccounts saved = AccountStore.attach(RuntimeEnvironment.getApplication()).load();

        assertEquals("bob@example.com", saved.getLoginAccount());
        assertEquals("t2", saved.getLoginToken());
        // Accounts are kept newest first: bob, then ann.
        assertEquals("bob@example.com", saved.getFirstAccount());
        assertEquals("ann@example.com", saved.getSecondAccount());
        assertEquals(13, saved.getOpenType());
        assertEquals(Arrays.asList("bob@example.com", "ann@example.com"), saved.getEmailUsers());
    }
}
