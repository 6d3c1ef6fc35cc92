/*
 * Turns a "CLOCK_IN" alarm broadcast into a notification whose title and text come from the
 * "uu_local_push" preferences. The keys are the current date as yyyy-MM-dd plus _title or
 * _content, which are the keys LocalPush writes when it schedules the alarm. Tapping the
 * notification starts the app's launcher activity, found by querying the package manager. Other
 * actions are ignored, and any failure while building or posting the notification is printed and
 * dropped.
 */
package com.uu.local.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cw.uugooglefcm.R;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private String TAG = "google_fcm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");
        if(intent.getAction().equals("CLOCK_IN")){
            Log.d(TAG, "onReceive: CLOCK_IN");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            Date date = new Date(System.currentTimeMillis());

            // The key uses today's date in the default time zone at delivery time, so an alarm
            // delivered on a later day than it was scheduled for finds no entries and shows empty
            // strings.
            String dateStr = dateFormat.format(date);
            Log.d(TAG, "onReceive dateStr: "+dateStr);
            Log.d(TAG, "onReceive: date.gettime:"+date.getTime());
            SharedPreferences preferences = context.getSharedPreferences("uu_local_push", Context.MODE_PRIVATE);
            String title = preferences.getString(dateStr + "_title","");
            String content = preferences.getString(dateStr + "_content","");


            try {
                // The launcher class name is loaded by reflection; if no launcher activity exists,
                // the exception is caught below and no notification is posted.
                String launcherActivity = getLauncherActivityNameByPackageName(context, context.getPackageName());
                Class<?> launcherClass = Class.forName(launcherActivity);
                Intent notificationIntent = new Intent(context, launcherClass);
                // CLEAR_TOP reuses a launcher activity already in the task, closing the activities
                // above it instead of stacking a new copy.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 plus FLAG_ONE_SHOT means the tap intent can be used once.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(context, "fcm_default_channel")
                                .setContentTitle(title)
                                .setContentText(content)
                                .setSmallIcon(R.drawable.push_small)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(contentIntent);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = "fcm_default_channel";

                    // The channel is named after the app label; creating a channel that already
                    // exists only updates its name and keeps its other settings, so this can run
                    // on every alarm.
                    String applicationName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
                    NotificationChannel channel = new NotificationChannel(channelId,
                            applicationName,
                            NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }

                // INDEX_TAG is the id of the notification.
                int INDEX_TAG = 0;
                // Because the id is always 0, each new reminder replaces the one still on screen.
                notificationManager.notify(INDEX_TAG, notificationBuilder.build());

            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Performs the same lookup as SDKUtils.getLauncherActivityNameByPackageName: the first
     * MAIN/LAUNCHER match in the package, throwing when there is none.
     */
    public static String getLauncherActivityNameByPackageName(Context context, String pkgName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);
        ResolveInfo info =  context.getPackageManager().queryIntentActivities(intent, 0).iterator().next();
        return info != null ? info.activityInfo.name : null;
    }
}
