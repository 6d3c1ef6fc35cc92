/*
 * Checks two push paths under Robolectric with a plain Application: FcmInit on the UUSDKFcm
 * singleton must leave Firebase Messaging's auto-init switched on, and LocalPush.setNotifation
 * must set an alarm for the given time. When that alarm fires, it must post a notification with
 * the fixed title "Game SDK", the given text and the small push icon, and a tap on it must open
 * MainActivity.
 */
package com.uu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cw.uugooglefcm.R;
import com.daldarex.global.gp.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.uu.fcm.UUSDKFcm;
import com.uu.local.push.LocalPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {

    @Test
    public void fcmInitTurnsOnTokenGeneration() {
        // FcmInit is checked only through its effect on FirebaseMessaging's shared instance, so
        // the assertion reads that global flag rather than anything UUSDKFcm returns.
        UUSDKFcm.getInstance().FcmInit();

        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    @Test
    public void theAlarmPostsTheDaysNotificationThatOpensTheGame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The current time is used as the trigger so the assertion below can compare it exactly
        // with what the alarm was set for.
        long now = System.currentTimeMillis();
        LocalPush.INSTANCE.setNotifation(context, now, "Your daily reward is waiting");

        // getNextScheduledAlarm gives the earliest alarm still set on the shadow, so this reads
        // the one setNotifation just set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(now, alarm.getTriggerAtMs());
        // The shadow AlarmManager never fires alarms on its own, so the alarm's PendingIntent is
        // sent by hand, and idle() then runs what that send queued on the main looper before the
        // notification is looked for.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // getNotification(0) looks up the notification posted with id 0 and no tag, so the test
        // depends on LocalPush posting under that id.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Game SDK", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your daily reward is waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.push_small, notification.getSmallIcon().getResId());
        // getSavedIntent returns the Intent the PendingIntent was built from, which shows the
        // activity a tap would start.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
