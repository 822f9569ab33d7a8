/*
 * Tracks screen on and off broadcasts, keeps the latest state in isScreenOn and passes each change
 * to an optional listener. register and unregister act only when the registered flag allows it,
 * and they check that flag under a lock on this instance, so repeated calls do nothing extra.
 */
package com.vk.music.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.annotation.GuardedBy

open class ScreenStateReceiver(private val listener: ScreenStateListener? = null) : BroadcastReceiver() {
    /**
     * Creates a new filter for both screen actions on every access.
     */
    private val screenFilter: IntentFilter
        get() {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            return filter
        }
    @GuardedBy("this") private var registered: Boolean = false
    /**
     * Starts as true and changes only on broadcasts received after register. It is written without
     * the lock.
     */
    @JvmField var isScreenOn: Boolean = true

    fun register(context: Context) {
        synchronized(this) {
            if (!registered) {
                context.registerReceiver(this, screenFilter)
                registered = true
            }
        }
    }

    fun unregister(context: Context) {
        synchronized(this) {
            if (registered) {
                context.unregisterReceiver(this)
                registered = false
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action falls through with no effect.
        when (intent.action) {
            Intent.ACTION_SCREEN_ON -> {
                isScreenOn = true
                listener?.onScreenOn()
            }
            Intent.ACTION_SCREEN_OFF -> {
                isScreenOn = false
                listener?.onScreenOff()
            }
        }
    }

    interface ScreenStateListener {
        fun onScreenOn()
        fun onScreenOff()
    }
}
