/*
 * A listener with an empty default body, so implementers override only what they use.
 */
package com.vk.utils.sensors

/** Gets the device's rotation (x, y) from the rotation sensor. */
interface RotationSensorEventProvider {
    fun onRotationChanged(x: Float, y: Float) {}
}
