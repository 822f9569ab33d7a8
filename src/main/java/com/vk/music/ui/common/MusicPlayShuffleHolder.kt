/*
 * A row with play-all and shuffle-all buttons, inflated from music_play_shuffle_holder. It defines
 * no bind of its own, and both buttons are wired once at construction to the single listener the
 * caller passes in.
 */
package com.vk.music.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.extensions.setClickListener
import com.vk.core.ui.IdClickListener
import com.vk.music.R

class MusicPlayShuffleHolder(parent: ViewGroup, listener: IdClickListener<*>) :
        MusicNoOpViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.music_play_shuffle_holder, parent, false)
        ) {
    companion object {
        @JvmField
        val sentinel = Any()
        @JvmField
        var voidValue: Void? = null
    }

    init {
        // Both buttons share one listener, so that listener receives clicks from either view.
        itemView.findViewById<View>(R.id.tv_play_all).setClickListener(listener)
        itemView.findViewById<View>(R.id.tv_shuffle_all).setClickListener(listener)
    }
}
