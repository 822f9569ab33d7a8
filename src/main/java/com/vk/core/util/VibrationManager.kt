/*
 * Takes the system Vibrator from the app context and does nothing when there is none or it cannot
 * vibrate.
 */
package com.vk.core.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/** Short vibrations that confirm a tap. */
object VibrationManager {
    /** Vibrates for [durationMs] at [amplitude] (1..255). */
    @JvmStatic
    fun vibrate(durationMs: Long, amplitude: Int) {
        val vibrator = AppContextHolder.context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        // VibrationEffect needs API 26; below that only the duration is used and amplitude is
        // ignored. createOneShot throws IllegalArgumentException for an amplitude outside 1..255
        // (other than DEFAULT_AMPLITUDE) or for a duration that isn't positive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs, amplitude))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(durationMs)
        }
    }
}
