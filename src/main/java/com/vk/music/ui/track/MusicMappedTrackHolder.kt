/*
 * Shows items of any type through an existing MusicTrack holder. It shares that holder's view,
 * maps each item to a track for binding, and passes on play state and the attach, detach and
 * recycle events. The wrapper keeps the original item, and the wrapped holder keeps the mapped
 * track.
 */
package com.vk.music.ui.track

import android.view.View
import androidx.annotation.CallSuper
import com.vk.dto.music.MusicTrack
import com.vk.music.R
import com.vk.music.ui.common.MusicViewHolder

/**
 * Wraps a MusicTrack holder so it can show items of any type T, reusing the wrapped holder's view;
 * mapper turns each item into the track to display.
 */
class MusicMappedTrackHolder<T>(
    private val delegate: MusicViewHolder<MusicTrack>,
    private val mapper: (T) -> MusicTrack
) : MusicViewHolder<T>(delegate.itemView) {

    /**
     * Null when the wrapped layout has no menu view.
     */
    val audioMenu: View? = itemView.findViewById(R.id.audio_menu)

    /**
     * Both holders store their own item.
     */
    override fun bind(item: T, position: Int) {
        // The wrapped holder binds the mapped track first, then the base bind runs for the
        // original item.
        delegate.bind(mapper(item), position)
        // onBind is empty here, so only bindData of a subclass runs for the original item.
        super.bind(item, position)
    }

    override fun onBind(item: T) {
    }

    /** The item bound last, null before the first bind. */
    fun boundItem(): T? = currentTrack

    override fun updatePlayState() {
        // Without this, the base version would rebind the original item, and the wrapped holder
        // would never get it.
        delegate.updatePlayState()
    }

    @CallSuper
    override fun onAttached() {
        // The wrapped holder sees the list's events only through these overrides.
        delegate.onAttached()
    }

    @CallSuper
    override fun onDetached() {
        delegate.onDetached()
    }

    @CallSuper
    override fun onRecycled() {
        delegate.onRecycled()
    }
}
