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
}
