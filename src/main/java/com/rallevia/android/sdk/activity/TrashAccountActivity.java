/*
 * Asks the user to confirm deletion, naming their account, and on confirm sends the delete request
 * on a background thread. The outcome is passed to the UI thread through runOnUiThread and handled
 * in onDeleted. On failure, onDeleted re-enables the button and shows an alert; on success, it
 * removes the account from AccountStore, logs out and finishes. The confirm button's enabled state
 * stops a second request while one is still running.
 */
package com.rallevia.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.AccountStore;
import com.rallevia.android.sdk.account.bindemail.presenter.MessageHelper;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.bean.QGUserData;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.android.sdk.utils.log.QGLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Deletes the logged-in account once the user confirms; the account is then forgotten on the
 * device and logged out.
 */
public class TrashAccountActivity extends Activity {
    public TextView confirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_activity_trash_account);
        // Requires a logged-in session. The user data is read once and used for both the request
        // and the local removal.
        final QGUserData userData = UserSession.getInstance().getLoginInfo().getUserData();
        TextView contentText = findViewById(R.id.tv_content);
        contentText.setText(getString(R.string.hw_trash_content, userData.getUserName()));
        confirmText = findViewById(R.id.tv_confirm);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until onDeleted runs, so a second tap cannot send
                // another request.
                confirmText.setEnabled(false);
                deleteAccount(userData);
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void deleteAccount(final QGUserData userData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The error starts as the connection text and stays that way if anything throws;
                // null means the deletion succeeded. For example, a reply of result false with
                // error.message "x" yields "x", and an error object without a message keeps the
                // connection text.
                String error = getString(R.string.qg_err_connect_service);
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", userData.getUid());
                    JSONObject result = ApiEndpoints.cUserTrash(RequestBuilder.build(TrashAccountActivity.this, params));
                    if (result.getBoolean("result")) {
                        error = null;
                    } else {
                        error = result.getJSONObject("error").optString("message", error);
                    }
                } catch (Exception e) {
                    QGLog.LogException(e);
                }
                final String message = error;
                // The views and the AccountStore are touched only on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDeleted(userData, message);
                    }
                });
            }
        }).start();
    }

    public final void onDeleted(QGUserData userData, String error) {
        if (error != null) {
            confirmText.setEnabled(true);
            MessageHelper.showAlert(this, error);
            return;
        }
        AccountStore store = AccountStore.attach(this);
        // The store is loaded before the account is removed from it by user name.
        store.load();
        store.removeAccount(userData.getUserName());
        MessageHelper.showToast(this, getString(R.string.hw_trash_done));
        QuickGameManager.getInstance().logout(this);
        finish();
    }
}
