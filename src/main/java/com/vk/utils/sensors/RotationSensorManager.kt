/*
 * Registers itself with the system sensor service for the rotation-vector sensor while at least
 * one listener is added, and unregisters when the last one is removed. Each reading is turned into
 * a rotation matrix, then into orientation angles, and pitch and roll are passed to every
 * listener.
 */
package com.vk.utils.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.vk.core.util.AppContextHolder

/**
 * The device's rotation sensor, read while someone listens: each listener is told the tilt
 * (x: pitch, y: roll, radians) as it changes. A device without the sensor tells nothing.
 */
object RotationSensorManager : SensorEventListener {

    private val listeners = ArrayList<RotationSensorEventProvider>()
    /**
     * Scratch buffers reused on every reading: a 3x3 rotation matrix, and the azimuth, pitch and
     * roll angles.
     */
    private val matrix = FloatArray(9)
    private val orientation = FloatArray(3)

    /**
     * Looked up again on every access; it is null when the service is not available.
     */
    private val sensorManager: SensorManager?
        get() = AppContextHolder.context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

    @JvmStatic
    fun addListener(listener: RotationSensorEventProvider) {
        // A repeated add is ignored, so a single remove undoes it.
        if (listeners.contains(listener)) return
        listeners.add(listener)
        // Only the first listener registers with the sensor; later listeners share that
        // registration. If the service or the sensor is missing, the listener stays in the list
        // but is never called.
        if (listeners.size == 1) {
            val manager = sensorManager ?: return
            manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let {
                manager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
            }
        }
    }

    @JvmStatic
    fun removeListener(listener: RotationSensorEventProvider) {
        // Unregisters only when this remove actually emptied the list.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            sensorManager?.unregisterListener(this)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        SensorManager.getRotationMatrixFromVector(matrix, event.values)
        SensorManager.getOrientation(matrix, orientation)
        // Iterates over a copy, so a listener may add or remove listeners from inside its
        // callback. In getOrientation's output, index 1 is pitch and index 2 is roll.
        ArrayList(listeners).forEach { it.onRotationChanged(orientation[1], orientation[2]) }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
