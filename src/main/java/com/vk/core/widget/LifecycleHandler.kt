/*
 * Keeps one handler per activity in a weak map. Each handler registers application-wide lifecycle
 * and component callbacks and keeps only the lifecycle events of its own activity. It passes them
 * to a snapshot of its listeners. Configuration changes go to the listeners without that filter.
 * Results of activities it starts arrive at a headless ResultFragment, which holds the handler and
 * the last key and forwards them to deliverResult. The registration is undone when the activity is
 * destroyed, or by uninstall.
 */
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
    /**
     * Insertion-ordered, so listeners are called in the order they were added; adding one twice
     * has no effect.
     */
    private val listeners = LinkedHashSet<LifecycleListener>()
    /**
     * Kept strongly, so unregistering still works after the weak activity reference is cleared.
     */
    private val application = activity.application

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, state: Bundle?) {}
        // The created and save-state events are not passed on.
        override fun onActivityStarted(a: Activity) = dispatch(a) { it.onActivityStarted(a) }
        override fun onActivityResumed(a: Activity) = dispatch(a) { it.onActivityResumed(a) }
        override fun onActivityPaused(a: Activity) = dispatch(a) { it.onActivityPaused(a) }
        override fun onActivityStopped(a: Activity) = dispatch(a) { it.onActivityStopped(a) }
        override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {
            dispatch(a) { it.onActivityDestroyed(a) }
            // The map entry is removed and both callback objects unregistered only while the map
            // still points at this handler; otherwise the map is left as is.
            if (handlers[a] === this@LifecycleHandler) {
                handlers.remove(a)
                // Here "this" is the lifecycle callbacks object itself, not the handler.
                application.unregisterActivityLifecycleCallbacks(this)
                application.unregisterComponentCallbacks(configurationCallbacks)
            }
        }
    }

    private val configurationCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            // Every configuration change of the application reaches the listeners, whichever
            // activity is shown. The list copy lets a listener add or remove listeners during the
            // loop without a concurrent modification error.
            listeners.toList().forEach { it.onConfigurationChanged(newConfig) }
        }

        override fun onLowMemory() {}
    }

    /**
     * Weak, so the handler does not keep the activity alive. Once the activity is collected,
     * dispatch passes nothing on.
     */
    private val activityRef = java.lang.ref.WeakReference(activity)

    /**
     * Initializers run in declaration order, so activityRef is set before these registrations and
     * dispatch never sees it unset.
     */
    init {
        application.registerActivityLifecycleCallbacks(callbacks)
        application.registerComponentCallbacks(configurationCallbacks)
    }

    private inline fun dispatch(a: Activity, action: (LifecycleListener) -> Unit) {
        // Identity comparison: events from every other activity in the application are dropped.
        if (activityRef.get() === a) listeners.toList().forEach(action)
    }

    fun addListener(listener: LifecycleListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: LifecycleListener) {
        listeners.remove(listener)
    }

    /**
     * Starts [intent] for a result from the activity; the result goes to the listeners with [key].
     * A headless fragment of the activity receives it.
     */
    fun startActivityForResult(key: String, intent: android.content.Intent, requestCode: Int) {
        // Returns without starting anything when the activity is gone or is not a
        // FragmentActivity.
        val activity = activityRef.get() as? androidx.fragment.app.FragmentActivity ?: return
        val fm = activity.supportFragmentManager
        val fragment = fm.findFragmentByTag(ResultFragment.TAG) as? ResultFragment
            ?: ResultFragment().also { fm.beginTransaction().add(it, ResultFragment.TAG).commitNowAllowingStateLoss() }
        // Only one key is held: a second call before the first result arrives overwrites it, and
        // both results carry the later key.
        fragment.pendingKey = key
        // Set on every call because these are plain fields, not saved state. A fragment recreated
        // by the framework has them null until the next call.
        fragment.handler = this
        fragment.startActivityForResult(intent, requestCode)
    }

    private fun deliverResult(key: String?, requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        // Every listener receives every result; each tells its own apart by the key, such as its
        // getKey().
        listeners.toList().forEach { it.onActivityResult(key, requestCode, resultCode, data) }
    }

    /** Receives the results of the activities that the handler starts. */
    class ResultFragment : androidx.fragment.app.Fragment() {
        var pendingKey: String? = null
        var handler: LifecycleHandler? = null

        @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // With no handler set, the result goes to nobody.
            handler?.deliverResult(pendingKey, requestCode, resultCode, data)
        }

        companion object {
            const val TAG = "LifecycleHandler.results"
        }
    }

    companion object {
        /**
         * Weak keys: an entry disappears once its activity is collected, even without a destroy
         * callback.
         */
        private val handlers = WeakHashMap<Activity, LifecycleHandler>()

        /**
         * Returns the mapped handler, or creates and registers one; repeated calls for one
         * activity give the same instance.
         */
        @JvmStatic
        fun obtain(activity: Activity): LifecycleHandler = handlers.getOrPut(activity) { LifecycleHandler(activity) }

        /**
         * Same as obtain.
         */
        @JvmStatic
        fun install(activity: Activity): LifecycleHandler = obtain(activity)

        /** Stops [handler] hearing [activity]. */
        @JvmStatic
        fun uninstall(activity: Activity, handler: LifecycleHandler) {
            // A handler other than the mapped one is left untouched, its registered callbacks
            // included.
            if (handlers[activity] !== handler) return
            handlers.remove(activity)
            handler.application.unregisterActivityLifecycleCallbacks(handler.callbacks)
            handler.application.unregisterComponentCallbacks(handler.configurationCallbacks)
        }
    }
}
