/*
 * Counts started activities through one ActivityLifecycleCallbacks object: the step from 0 to 1
 * reports foreground with the starting activity, and the step from 1 to 0 reports background.
 * Listeners sit in a copy-on-write list, so one of them may add another while a report is running,
 * and isForeground reads the same counter. The single instance is built lazily from the
 * application context, and follow points it at another Application.
 */
package core.app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.vk.core.util.AppContextHolder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells when the application comes to the foreground (its first activity starts) and goes to the
 * background (its last started activity stops).
 */
class AppLifecycleDispatcher private constructor(application: Application) {

    interface Listener {
        fun onAppForeground(activity: Activity) {}

        fun onAppBackground() {}
    }

    private val listeners = CopyOnWriteArrayList<Listener>()
    private var startedActivities = 0
    private var application = application

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // The post-increment compares the old count: A starts (0 to 1, reported), B starts
                // (1 to 2), A stops (2 to 1), B stops (1 to 0, reported).
                if (startedActivities++ == 0) listeners.forEach { it.onAppForeground(activity) }
            }

            override fun onActivityStopped(activity: Activity) {
                if (--startedActivities == 0) listeners.forEach { it.onAppBackground() }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
    }

    init {
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    /** Follows the activities of a new start of the app (its listeners kept): the first one's are gone. */
    fun follow(application: Application) {
        if (application === this.application) return
        this.application = application
        // The count starts again from zero for the new application's activities.
        startedActivities = 0
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    fun addListener(listener: Listener) {
        // Adding the same listener twice makes it hear each event twice.
        listeners += listener
    }

    fun isForeground(): Boolean = startedActivities > 0

    companion object {
        @JvmStatic
        val instance: AppLifecycleDispatcher by lazy {
            AppLifecycleDispatcher(AppContextHolder.context.applicationContext as Application)
        }
    }
}
