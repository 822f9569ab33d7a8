/*
 * Android service that does no work of its own. The companion starts and stops it, and onCreate
 * and onDestroy report its run state to JobsBackgroundServiceController, which turns those reports
 * into listener notifications.
 */
package com.vk.instantjobs.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.DeadObjectException
import android.os.IBinder
import androidx.annotation.MainThread
import androidx.annotation.RestrictTo

@MainThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class JobsBackgroundService : Service() {

    companion object {

        fun startService(context: Context) {
            context.startService(Intent(context, JobsBackgroundService::class.java))
        }

        fun stopService(context: Context) {
            try {
                context.stopService(Intent(context, JobsBackgroundService::class.java))
            } catch (error: DeadObjectException) {
                // The service is likely dead already; treat it as stopped.
                JobsBackgroundServiceController.onServiceRunStateChanged(false)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * START_STICKY asks the system to recreate the service after its process is killed, so
     * onCreate reports running again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onCreate() {
        super.onCreate()
        JobsBackgroundServiceController.onServiceRunStateChanged(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller ignores this report if a failed stop has already reported false.
        JobsBackgroundServiceController.onServiceRunStateChanged(false)
    }
}
