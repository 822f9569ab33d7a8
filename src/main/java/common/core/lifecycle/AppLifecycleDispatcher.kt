/*
 * Only holds a Listener base whose two hooks do nothing, so subclasses override just the ones they
 * need.
 */
package common.core.lifecycle

import android.app.Activity

/**
 * Tells when the application comes to the foreground (its first activity starts) and goes to
 * the background.
 */
object AppLifecycleDispatcher {

    abstract class Listener {
        open fun onAppStarted(activity: Activity) {}

        open fun onAppStopped() {}
    }
}
