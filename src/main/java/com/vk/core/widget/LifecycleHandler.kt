package com.vk.core.widget

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.Bundle
import java.util.WeakHashMap

/**
 * Hands one activity's lifecycle and configuration changes to its listeners. One handler an
 * activity; it unregisters itself when the activity is destroyed.
 */
class LifecycleHandler private constructor(activity: Activity) {
    private val listeners = LinkedHashSet<LifecycleListener>()
    private val application = activity.application

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, state: Bundle?) {}
        override fun onActivityStarted(a: Activity) = dispatch(a) { it.onActivityStarted(a) }
        override fun onActivityResumed(a: Activity) = dispatch(a) { it.onActivityResumed(a) }
        override fun onActivityPaused(a: Activity) = dispatch(a) { it.onActivityPaused(a) }
        override fun onActivityStopped(a: Activity) = dispatch(a) { it.onActivityStopped(a) }
        override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {
            dispatch(a) { it.onActivityDestroyed(a) }
            if (handlers[a] === this@LifecycleHandler) {
                handlers.remove(a)
                application.unregisterActivityLifecycleCallbacks(this)
                application.unregisterComponentCallbacks(configurationCallbacks)
            }
        }
    }

    private val configurationCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            listeners.toList().forEach { it.onConfigurationChanged(newConfig) }
        }

        override fun onLowMemory() {}
    }

    private val activityRef = java.lang.ref.WeakReference(activity)

    init {
        application.registerActivityLifecycleCallbacks(callbacks)
        application.registerComponentCallbacks(configurationCallbacks)
    }

    private inline fun dispatch(a: Activity, action: (LifecycleListener) -> Unit) {
        if (activityRef.get() === a) listeners.toList().forEach(action)
    }

    fun addListener(listener: LifecycleListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: LifecycleListener) {
        listeners.remove(listener)
    }

    companion object {
        private val handlers = WeakHashMap<Activity, LifecycleHandler>()

        @JvmStatic
        fun obtain(activity: Activity): LifecycleHandler = handlers.getOrPut(activity) { LifecycleHandler(activity) }
    }
}
