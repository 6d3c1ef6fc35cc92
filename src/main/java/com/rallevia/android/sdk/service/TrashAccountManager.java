/*
 * Lazily created singleton that opens TrashAccountActivity from the given activity, but only when
 * UserSession holds login info with user data; otherwise it just logs.
 */
package com.rallevia.android.sdk.service;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rallevia.android.sdk.activity.TrashAccountActivity;

public class TrashAccountManager {
    public static TrashAccountManager instance;

    public static TrashAccountManager getInstance() {
        Log.d("TrashAccountManager", "DestroyAccountManager.getInstance");
        if (instance == null) {
            instance = new TrashAccountManager();
        }
        return instance;
    }

    public void destroyAccount(Activity activity) {
        Log.d("TrashAccountManager", "DestroyAccountManager.destroyAccount");
        // Both checks are needed because login info can exist while its user data is still null.
        if (UserSession.getInstance().getLoginInfo() == null || UserSession.getInstance().getLoginInfo().getUserData() == null) {
            Log.d("QGTrashAccount", "not login");
        } else {
            activity.startActivity(new Intent(activity, TrashAccountActivity.class));
        }
    }
}
