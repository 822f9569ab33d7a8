/*
 * Wraps an OrientationEventListener that maps sensor degrees to one of four screen orientations
 * and calls back only when the side changes. It also tracks the orientation last requested of the
 * activity through setOrientation. Call enable before readings can arrive and disable to stop
 * them. restoreOrientation returns to what the activity had requested when this object was built.
 */
package com.vk.core.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.provider.Settings
import android.view.OrientationEventListener
import java.lang.ref.WeakReference

/**
 * Follows how the device is held and asks the activity for the orientation a full-screen player
 * wants. Callbacks hear of each turn to another side (an ActivityInfo.SCREEN_ORIENTATION_* value).
 */
class OrientationListener(activity: Activity) {

    interface Callback {
        fun onRotationChanged(rotation: Int)
    }

    /**
     * Weak, so this object doesn't keep the activity alive. Once the activity is collected,
     * setOrientation only records the value and isRotationAllowed answers false.
     */
    private val activityRef = WeakReference(activity)
    private val initialOrientation = activity.requestedOrientation
    /**
     * A set in adding order, so a callback added twice is called once.
     */
    private val callbacks = LinkedHashSet<Callback>()
    /**
     * Stays UNSPECIFIED until the first reading, so updateOrientation sends nothing before then.
     */
    private var lastRotation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    private var orientation = initialOrientation

    private val sensor = object : OrientationEventListener(activity) {
        override fun onOrientationChanged(degrees: Int) {
            if (degrees == ORIENTATION_UNKNOWN) return
            // Example: 90 degrees gives REVERSE_LANDSCAPE, 270 gives LANDSCAPE, and 350 or 20 give
            // PORTRAIT.
            val rotation = when (degrees) {
                in 45 until 135 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                in 135 until 225 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                in 225 until 315 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            // Readings within the same side, such as 10 then 30, make no call.
            if (rotation != lastRotation) {
                lastRotation = rotation
                // A copy of the set is walked, so a callback may add or remove callbacks during
                // the call.
                callbacks.toList().forEach { it.onRotationChanged(rotation) }
            }
        }
    }

    /** Tells the callbacks again the side the device is held on (after the screen changed). */
    fun updateOrientation() {
        if (lastRotation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            callbacks.toList().forEach { it.onRotationChanged(lastRotation) }
        }
    }

    fun enable() {
        // On a device that cannot detect orientation, nothing is enabled and no callback ever
        // runs.
        if (sensor.canDetectOrientation()) sensor.enable()
    }

    fun disable() = sensor.disable()

    fun addCallback(callback: Callback) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    /** Whether the user lets the screen turn with the device (the system's auto-rotate setting). */
    fun isRotationAllowed(): Boolean {
        val activity = activityRef.get() ?: return false
        // A missing setting counts as 0, meaning off.
        return Settings.System.getInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
    }

    fun getOrientation(): Int = orientation

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
        activityRef.get()?.requestedOrientation = orientation
    }

    /**
     * SENSOR_LANDSCAPE lets either landscape side follow the sensor.
     */
    fun enterLandscape() = setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)

    /** Portrait is noted; the caller asks the activity for it. */
    fun enterPortrait() {
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /** Back to the orientation the activity had before. */
    fun restoreOrientation() = setOrientation(initialOrientation)
}
