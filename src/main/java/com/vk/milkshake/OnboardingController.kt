/*
 * Subclasses decide through canShow whether the onboarding is due, and draw it through
 * showOnboarding. onUiResumed blocks touches and pins the rotation at once. After delayMillis it
 * checks canShow again and either shows the onboarding with restoreAll as its end callback or
 * undoes the blocking. The saved orientation and intercept flag live in fields so that restoreAll
 * can put back the values from before interception. restoreAll then nulls those fields, so calling
 * it again, for example from onUiPaused after the end callback, changes nothing.
 */
package com.vk.milkshake

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.view.View
import com.vk.core.util.toActivity
import com.vk.core.view.FitSystemWindowsFrameLayout

@SuppressLint("ClickableViewAccessibility")
/**
 * Shows an onboarding after a delay, intercepting all touch events and locking screen rotation while it runs
 * */
abstract class OnboardingController(private val delayMillis: Long) {

    /**
     * The no-argument Handler binds to the looper of the thread that creates the controller, so
     * the delayed callback runs on that thread.
     */
    private val handler = Handler()

    private var activity: Activity? = null
    private var savedOrientation: Int? = null
    private var interceptLayout: FitSystemWindowsFrameLayout? = null
    private var savedInterceptTouch: Boolean? = null

    abstract fun canShow(): Boolean
    abstract fun showOnboarding(view: View, onTheEnd: () -> Unit)

    private fun lockOrientation(context: Context) {
        activity = context.toActivity()
        val orientation =
                activity?.resources?.configuration?.orientation ?: Configuration.ORIENTATION_PORTRAIT
        // Any orientation other than portrait, including undefined, locks to landscape, and with
        // no activity the orientation counts as portrait.
        val locked = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // Only the first call saves the orientation, so the second lock from the delayed callback
        // does not overwrite the original with the already locked value.
        if (savedOrientation == null) savedOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = locked
    }

    // Returns the outermost FitSystemWindowsFrameLayout among the view and its ancestors
    private fun findInterceptLayout(view: View): FitSystemWindowsFrameLayout? {
        var parent: Any? = view
        var layout: FitSystemWindowsFrameLayout? = null
        while (parent is View) {
            if (parent is FitSystemWindowsFrameLayout) {
                layout = parent
            }
            parent = parent.parent
        }
        return layout
    }

    private fun restoreOrientation() {
        savedOrientation?.let {
            activity?.requestedOrientation = it
        }
        activity = null
        savedOrientation = null
    }

    private fun enableInterceptTouch(view: View) {
        interceptLayout = findInterceptLayout(view)
        // If no layout is found this stays null and restoreInterceptTouch leaves everything as it
        // was.
        savedInterceptTouch = interceptLayout?.interceptTouchEvents
        interceptLayout?.interceptTouchEvents = true
    }

    private fun restoreInterceptTouch() {
        savedInterceptTouch?.let { interceptLayout?.interceptTouchEvents = it }
        interceptLayout = null
        savedInterceptTouch = null
    }

    private fun beginInterception(view: View) {
        enableInterceptTouch(view)
        lockOrientation(view.context)
    }

    private fun restoreAll() {
        restoreOrientation()
        restoreInterceptTouch()
    }

    fun onUiResumed(view: View) {
        if (canShow()) {
            beginInterception(view)
            handler.postDelayed(
                    {
                        if (canShow()) {
                            lockOrientation(view.context)
                            // Touches and rotation stay locked until the subclass invokes onTheEnd
                            // or onUiPaused is called.
                            showOnboarding(view) { restoreAll() }
                        } else {
                            restoreAll()
                        }
                    },
                    delayMillis
            )
        }
    }

    fun onUiPaused() {
        restoreAll()
        // A null token removes every pending callback and message on this handler, so the delayed
        // show cannot fire after a pause.
        handler.removeCallbacksAndMessages(null)
    }
}
