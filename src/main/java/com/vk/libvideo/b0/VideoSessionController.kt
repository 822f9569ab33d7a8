/*
 * Ties the system UI visibility of a player view to playback and owns an optional VideoTracker.
 * setView holds the view weakly and listens for system UI changes. When the navigation bar
 * reappears while the callback reports paused and not active, it marks the player started and
 * plays it. applyVisibility and updateVisibility show or hide the system UI. setView and
 * applyVisibility both stamp lastChangeTime, so the listener ignores events within 500 ms of a
 * change this class made itself.
 */
package com.vk.libvideo.b0

import android.os.SystemClock
import android.view.View
import com.vk.extensions.hideSystemUi
import com.vk.extensions.hideSystemUiAnimated
import com.vk.extensions.showSystemUi
import com.vk.libvideo.VideoTracker
import java.lang.ref.WeakReference

class VideoSessionController(private val callback: SessionCallback) {

    /**
     * Weak so the controller does not keep a detached view alive; updateVisibility does nothing
     * once it is collected.
     */
    private var viewRef = WeakReference<View>(null)
    private var trackingStarted = false
    private var lastChangeTime = 0L
    private var tracker: VideoTracker? = null

    fun getTracker() = tracker

    fun setTracker(tracker: VideoTracker?) {
        this.tracker = tracker
    }

    fun setView(view: View?) {
        // Remove listener from previous view
        if (view == null) {
            // Passing null detaches the listener from the view held so far before the reference is
            // replaced.
            viewRef.get()?.setOnSystemUiVisibilityChangeListener(null)
        }

        lastChangeTime = SystemClock.elapsedRealtime()
        viewRef = WeakReference(view)

        view?.setOnSystemUiVisibilityChangeListener { visibility ->
            if (SystemClock.elapsedRealtime() < lastChangeTime + 500) return@setOnSystemUiVisibilityChangeListener
            lastChangeTime = SystemClock.elapsedRealtime()
            // Navigation bar became visible
            if ((visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                // Posted so the restart runs on the view's message queue after the current
                // visibility dispatch.
                view.post {
                    if (callback.isPaused() && !callback.isActive()) {
                        callback.setStarted(true)
                        callback.play()
                    }
                }
            }
        }
    }

    fun applyVisibility(view: View?, visible: Boolean, animated: Boolean) {
        lastChangeTime = SystemClock.elapsedRealtime()

        view?.let {
            if (visible) {
                it.showSystemUi()
            } else {
                if (animated) {
                    it.hideSystemUiAnimated()
                } else {
                    it.hideSystemUi()
                }
            }
        }
    }

    /**
     * trackingStarted is never reset, so startTracking runs at most once per controller, while
     * stopTracking runs on every disable; with no tracker set, nothing happens.
     */
    fun toggleTracking(enable: Boolean) {
        tracker?.let { videoTracker ->
            if (enable) {
                if (!trackingStarted) {
                    trackingStarted = true
                    videoTracker.startTracking()
                }
            } else {
                videoTracker.stopTracking()
            }
        }
    }

    fun updateVisibility(visible: Boolean, animated: Boolean) {
        applyVisibility(viewRef.get(), visible, animated)
    }

    /**
     * Implemented by the player so the controller can query and resume playback without knowing
     * its type.
     */
    interface SessionCallback {
        fun isPaused(): Boolean
        fun isActive(): Boolean
        fun setStarted(started: Boolean)
        fun play()
    }
}
