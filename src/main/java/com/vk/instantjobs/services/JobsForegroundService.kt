/*
 * Keeps a foreground service alive while any job notification is posted, attaching one
 * notification to the service and showing the rest through NotificationManager. All state sits in
 * the unsynchronized companion, which is annotated for main-thread use, and
 * JobsForegroundServiceController posts its calls there. Removal is delayed by 250 ms and then
 * either promotes another notification to the foreground or stops the service. onStartCommand and
 * onDestroy report back through applyRunState, which clears everything on stop.
 */
package com.vk.instantjobs.services

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import androidx.annotation.MainThread

@MainThread
class JobsForegroundService : Service() {

    @MainThread
    companion object Launcher {

        private var isRunning: Boolean = false
        /**
         * Every notification currently posted, keyed by id; when it becomes empty the service is
         * stopped.
         */
        private val active: HashMap<Int, Notification> = HashMap()
        /**
         * Id of the notification attached to the foreground service, where 0 means none, which is
         * why onStartCommand rejects id 0.
         */
        private var notificationId: Int = 0

        private val handler = Handler()
        /**
         * Delayed removals keyed by id, so a repost can cancel one and a second cancel does not
         * queue a duplicate.
         */
        private val pendingRemovals: HashMap<Int, Runnable> = HashMap()

        fun cancelNotification(
            context: Context,
            notificationId: Int
        ) {
            // Removal waits 250 ms on the main handler; a re-post under the same id within that time
            // drops the pending removal.
            if (pendingRemovals.containsKey(notificationId)) return
            val removal = Runnable {
                pendingRemovals.remove(notificationId)
                removeNotification(context, notificationId)
            }
            pendingRemovals[notificationId] = removal
            handler.postDelayed(removal, 250)
        }
        fun postNotification(
            context: Context,
            notificationId: Int,
            notification: Notification
        ) {
            pendingRemovals.remove(notificationId)?.let { handler.removeCallbacks(it) }
            active[notificationId] = notification

            // Example: with no foreground id, posting 5 makes 5 the foreground one; posting 7 next
            // only shows 7, and reposting 5 restarts the service with the updated content.
            if (JobsForegroundService.notificationId == 0
                || JobsForegroundService.notificationId == notificationId
            ) {
                startForegroundNotification(context, notificationId, notification)
                JobsForegroundService.notificationId = notificationId
            } else {
                showNotification(context, notificationId, notification)
            }
        }

        fun isRunning(): Boolean = JobsForegroundService.isRunning

        private fun removeNotification(
            context: Context,
            notificationId: Int
        ) {
            active.remove(notificationId) ?: return

            if (active.isEmpty()) {
                stopService(context)
                JobsForegroundService.notificationId = 0
                return
            }

            if (notificationId == JobsForegroundService.notificationId) {

                // HashMap iteration order decides which remaining notification is promoted, so it
                // is not necessarily the oldest.
                val notification = active.entries.iterator().next()
                val id = notification.key

                // Sends the service start again with the promoted id, so onStartCommand calls
                // startForeground with it.
                startForegroundNotification(
                    context = context,
                    notificationId = id,
                    notification = notification.value
                )

                JobsForegroundService.notificationId = id
            } else {
                cancelSystemNotification(context, notificationId)
            }
        }

        private fun applyRunState(context: Context, isStarted: Boolean) {
            // Only transitions act, so repeated onStartCommand calls while running do nothing
            // here.
            if (isRunning == isStarted) return

            isRunning = isStarted
            if (!isRunning) tearDown(context)

            JobsForegroundServiceController.notifyRunState(isStarted)
        }

        /**
         * Reached from onDestroy through applyRunState; the foreground notification is skipped
         * because it goes away with the service.
         */
        private fun tearDown(context: Context) {
            stopService(context)

            // Cancel every notification except the one attached to the foreground service.
            val notificationIterator = JobsForegroundService.active.keys.iterator()
            for (id in notificationIterator) {
                if (id != JobsForegroundService.notificationId) {
                    cancelSystemNotification(context, id)
                }
            }

            active.clear()
            notificationId = 0
        }

        private fun startForegroundNotification(
            context: Context,
            notificationId: Int,
            notification: Notification
        ) {
            // Notification is Parcelable, so it travels to onStartCommand in the intent extras.
            val intent = Intent(context, JobsForegroundService::class.java)
                .apply {
                    putExtra("notification_id", notificationId)
                    putExtra("notification_content", notification)
                }

            // From API 26 a background start must use startForegroundService, which requires
            // startForeground soon after; onStartCommand makes that call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        private fun showNotification(
            context: Context,
            notificationId: Int,
            notification: Notification
        ) {
            getNotificationManager(context).notify(notificationId, notification)
        }

        private fun cancelSystemNotification(
            context: Context,
            notificationId: Int
        ) {
            getNotificationManager(context).cancel(notificationId)
        }

        private fun getNotificationManager(context: Context): NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        private fun stopService(context: Context) {
            val intent = Intent(context, JobsForegroundService::class.java)
            context.stopService(intent)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()

        Launcher.applyRunState(
            context = applicationContext,
            isStarted = false
        )
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        Launcher.applyRunState(
            context = applicationContext,
            isStarted = true
        )

        // The defaults of 0 and null mean the extras were missing, and the next check treats that
        // as a programming error.
        val notificationId = intent.getIntExtra("notification_id", 0)

        @Suppress("DEPRECATION")
        val notification = intent.getParcelableExtra<Notification>("notification_content")

        if (notificationId == 0 || notification == null)
            throw IllegalStateException("Incorrect notification params. id = $notificationId; content = $notification")

        // Each start command binds the service to the given notification, which is how promotion
        // in removeNotification takes effect.
        startForeground(notificationId, notification)

        // Not sticky, so a killed service is not recreated with a null intent, which
        // onStartCommand's non-null parameter could not accept.
        return START_NOT_STICKY
    }
}
