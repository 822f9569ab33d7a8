/*
 * Runs as the end action of a fade-out: hides the view as GONE or INVISIBLE, restores full alpha,
 * then runs the optional follow-up.
 */
package com.vk.music.view.audio_player

import android.view.View
import com.vk.extensions.makeGone
import com.vk.extensions.makeInvisible

internal class AlphaEndRunnable(
    private val view: View,
    private val gone: Boolean,
    private val runnable: Runnable?
) : Runnable {

    override fun run() {
        if (gone) {
            view.makeGone()
        } else {
            view.makeInvisible()
        }
        view.alpha = 1f
        runnable?.run()
    }

}
