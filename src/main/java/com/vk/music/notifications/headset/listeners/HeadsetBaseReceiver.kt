/*
 * Base for receivers bound to a single action: register filters on intentAction, and onReceive
 * passes only non-null broadcasts carrying that action to the subclass's handleIntent.
 */
package com.vk.music.notifications.headset.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

abstract class HeadsetBaseReceiver : BroadcastReceiver() {
    protected abstract val intentAction: String
    protected abstract fun handleIntent(context: Context, intent: Intent)

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter(intentAction))
    }

    /**
     * Final, so no subclass can skip these checks; a broadcast with a null context or intent is
     * dropped.
     */
    final override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || context == null) return
        if (intent.action != intentAction) return
        handleIntent(context, intent)
    }
}
