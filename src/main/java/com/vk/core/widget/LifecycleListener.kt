/*
 * Base class whose methods all do nothing by default, so a subclass overrides only the events it
 * needs from LifecycleHandler. getKey builds a result key from the class name and the identity
 * hash, e.g. "Foo@123456". The key stays the same for one instance but differs for a new instance
 * of the same class.
 */
package com.vk.core.widget

import android.app.Activity
import android.content.res.Configuration

/** What an activity goes through, for objects that live beside it (dialogs, players). */
abstract class LifecycleListener {
    open fun onActivityStarted(activity: Activity) {}
    open fun onActivityResumed(activity: Activity) {}
    open fun onActivityPaused(activity: Activity) {}
    open fun onActivityStopped(activity: Activity) {}
    open fun onActivityDestroyed(activity: Activity) {}
    open fun onConfigurationChanged(newConfig: Configuration) {}

    /** The result of an activity started through [LifecycleHandler.startActivityForResult] under [getKey]. */
    open fun onActivityResult(requestKey: String?, requestCode: Int, resultCode: Int, intent: android.content.Intent?) {}

    /** The key the results meant for this listener carry. */
    fun getKey(): String = javaClass.name + "@" + System.identityHashCode(this)
}
