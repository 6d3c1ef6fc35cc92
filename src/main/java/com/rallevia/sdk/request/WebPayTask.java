/*
 * Runnable that opens WebPActivity with the order and role values from its public fields packed
 * into the intent extras. It adds a fixed area of "1" and a key that is the MD5 digest of the game
 * id, product id and current time in seconds. All fields, and activity above all, must be set
 * before run.
 */
package com.rallevia.sdk.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallevia.sdk.ui.WebPActivity;
import com.rallevia.sdk.utils.MD5;

public class WebPayTask implements Runnable {
    public String serverId;
    public String gameId;
    public String productDesc;
    public String amount;
    public String gameCustomInfo;

    public String productName;
    public String uid;
    public String productId;
    public String roleId;
    public String serverName;
    public String roleName;

    public Activity activity;

    @Override
    public void run() {
        try {
            Intent intent = new Intent();
            Bundle tb = new Bundle();
            tb.putString("uid", uid);
            tb.putString("gameId", gameId);
            tb.putString("serverId", serverId);
            tb.putString("roleId", roleId);
            tb.putString("roleName", roleName);
            tb.putString("productId", productId);
            tb.putString("productName", productName);
            tb.putString("productDesc", productDesc);
            tb.putString("gameCustomInfo", gameCustomInfo);
            tb.putString("amount", amount);
            tb.putString("serverName", serverName);
            tb.putString("area", "1");
            // The seconds are appended as digits: gameId "12", productId "p1" and 1000 seconds
            // give "12p11000". A null field adds the text "null".
            String primitive = gameId + productId + System.currentTimeMillis() / 1000;
            String key = MD5.digest(primitive);
            tb.putString("key", key);
            intent.putExtras(tb);
            intent.setClass(activity, WebPActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
