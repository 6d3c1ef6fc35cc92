/*
 * Runs a repeating order check in the background while a user is logged in. onStartCommand stops
 * the service at once when the session has no login info or user data. Otherwise it schedules a
 * task on a daemon timer that first runs after 1000 ms and then every checkInterval ms. Each run
 * checks the session again before asking GoogleBillingHelper.OrderChecker to check orders.
 * onDestroy cancels the timer.
 */
package com.rallevia.android.sdk.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.rallevia.android.sdk.localorder.GoogleBillingHelper
import com.rallevia.android.sdk.service.UserSession as DataManager
import java.util.Timer
import java.util.TimerTask

class OrderCheckService : Service() {
    /**
     * Timer(true) runs its tasks on a daemon thread and is created on first use.
     */
    val timer by lazy { Timer(true) }
    /**
     * Period in milliseconds, so 15000 means a check every 15 seconds.
     */
    private var checkInterval: Long = 15000

    override fun onBind(intent: Intent): IBinder? {
        Log.d("QGOrderCheckService", "onBind")
        // Returning null means clients cannot bind, so the service only runs when started.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("QGOrderCheckService", "onCreate");
    }

    override fun onDestroy() {
        Log.d("QGOrderCheckService", "onDestroy")
        super.onDestroy()
        timer.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("QGOrderCheckService", "onStartCommand ");

        if (DataManager.getInstance().loginInfo == null || DataManager.getInstance().loginInfo.userData == null) {
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (DataManager.getInstance().loginInfo == null || DataManager.getInstance().loginInfo.userData == null) {
                    // A logout between runs ends the service, and onDestroy then cancels the timer
                    // along with this task.
                    stopSelf()
                    return
                }

                Log.d("QGOrderCheckService", "check order start");
                GoogleBillingHelper.OrderChecker.checkOrders(this@OrderCheckService)
            }

        }, 1000, checkInterval)

        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
    }
}
