/*
 * Wraps another MusicViewHolder so that a subclass reuses its view: it shares the delegate's
 * itemView and forwards binding and the attach, detach and recycle callbacks to it.
 */
package com.vk.music.ui.common

import androidx.annotation.CallSuper

abstract class MusicDelegateViewHolder<T>(
    private val delegate: MusicViewHolder<T>
) : MusicViewHolder<T>(delegate.itemView) {
    override fun bind(item: T, position: Int) {
        delegate.bind(item, position)
        // The delegate binds first, then the base class handles the same item and position.
        super.bind(item, position)
    }

    override fun onAttached() {
        delegate.onAttached()
    }

    override fun onDetached() {
        delegate.onDetached()
    }

    @CallSuper
    override fun onRecycled() {
        delegate.onRecycled()
    }
}
