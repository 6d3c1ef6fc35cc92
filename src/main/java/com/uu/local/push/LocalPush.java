/*
 * Schedules one-off local reminders. The app label and the given text are stored under the target
 * day's date in the "uu_local_push" preferences, and a CLOCK_IN broadcast to
 * AlarmBroadcastReceiver is set for nextTime; the receiver reads the stored text back when the
 * alarm fires.
 */
package com.uu.local.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

public enum LocalPush {
    INSTANCE;

    private final String TAG ="google_fcm";

    public void setNotifation(Context context, long nextTime, String content){
        Log.d(TAG, "initNotifation nextTime: "+nextTime);
        Log.d(TAG, "initNotifation content: "+content);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(nextTime);
        String dateStr = dateFormat.format(date);

        // The date digits become the request code, so yyyy-MM-dd maps to the integer yyyyMMdd. A
        // second call for the same day reuses that PendingIntent, so set replaces the earlier
        // alarm and the stored text is overwritten.
        int requestCode = Integer.valueOf(dateStr.replace("-", ""));
        Log.d(TAG, "setNotifation dateStr: "+dateStr);

        SharedPreferences preferences = context.getSharedPreferences("uu_local_push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String applicationName = String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        editor.putString(dateStr + "_title", applicationName);
        editor.putString(dateStr + "_content", content);
        editor.commit();

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context.getApplicationContext(), AlarmBroadcastReceiver.class);
        intent.setAction("CLOCK_IN");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP wakes the device at wall-clock time nextTime, but delivery of this alarm type
        // is inexact and may come later.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, pendingIntent);

    }



}
