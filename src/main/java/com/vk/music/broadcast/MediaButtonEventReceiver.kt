/*
 * Turns a media button broadcast into one player request and starts the player's service with it.
 * Any other broadcast, a missing key event or an unknown key does nothing.
 */
package com.vk.music.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import com.vk.music.common.Music
import com.vk.music.player.PlayerRequest

/** Media buttons (headset, lock screen) pressed while the media session is gone: each becomes a request to the player's service. */
class MediaButtonEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_MEDIA_BUTTON != intent.action) return
        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) ?: return
        // Only the press is used, so each press and release pair gives one request, not two.
        if (event.action != KeyEvent.ACTION_DOWN) return
        val request = when (event.keyCode) {
            // The headset hook button acts as play and pause in one.
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK -> PlayerRequest.ACTION_TOGGLE_RESUME_PAUSE
            KeyEvent.KEYCODE_MEDIA_PLAY -> PlayerRequest.ACTION_RESUME
            KeyEvent.KEYCODE_MEDIA_PAUSE -> PlayerRequest.ACTION_PAUSE
            KeyEvent.KEYCODE_MEDIA_STOP -> PlayerRequest.ACTION_STOP
            KeyEvent.KEYCODE_MEDIA_NEXT -> PlayerRequest.ACTION_NEXT
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> PlayerRequest.ACTION_PREV
            // Fast forward and rewind map to the _15 requests rather than to the next and previous
            // track.
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> PlayerRequest.ACTION_NEXT_15
            KeyEvent.KEYCODE_MEDIA_REWIND -> PlayerRequest.ACTION_PREV_15
            else -> return
        }
        context.startService(Music.playerHelperProvider.getPlayerHelper().createIntent(context, request))
    }
}
