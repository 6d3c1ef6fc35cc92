/*
 * Records the battery level, scale and charging state from each broadcast this receiver gets, then
 * forwards them to MainActivity.SendMessage as a JSON object tagged BATTERY_VALUE_CHANGE_CALLBACK.
 * The getters return the values from the latest broadcast; before any arrives they report 100 of
 * 100, not charging.
 */
package com.daldarex.global.gp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryReceiver extends BroadcastReceiver {
    private int current = 100;
    private int total = 100;
    private boolean isCharge = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra falls back to level 0 or scale 100, and a missing plugged extra gives
        // -1, which matches no plug type and so counts as not charging.
        this.current = intent.getIntExtra("level", 0);
        this.total = intent.getIntExtra("scale", 100);
        int plugType = intent.getIntExtra("plugged", -1);
        boolean usbCharge = plugType == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = plugType == BatteryManager.BATTERY_PLUGGED_AC;
        boolean isWireCharge = false;
        // The wireless plug constant exists only from API 17, so older devices count only USB and
        // AC as charging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            isWireCharge = plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        this.isCharge = usbCharge || acCharge || isWireCharge;
        SendBatteryChangeMsg();
    }

    public void SendBatteryChangeMsg() {
        // A JSONException is only printed, so the message is still sent with whichever fields were
        // put before it.
        JSONObject data = new JSONObject();
        try {
            data.put("current", current);
            data.put("scale", total);
            data.put("isCharge", isCharge);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainActivity.SendMessage("BATTERY_VALUE_CHANGE_CALLBACK", data);
    }

    public int GetCurrent() {
        return current;
    }

    public int GetTotal() {
        return total;
    }

    public boolean IsCharge() {
        return isCharge;
    }
}
