/*
 * Wraps a sheet's listener so the sheet closes itself after a click: the wrapped listener always
 * runs first, then dismissCallback if one is set.
 */
package com.vk.music.bottomsheets

import com.vk.music.bottomsheets.actions.MusicAction

/** Passes the sheet's clicks on to [listener]; a handled click then closes the sheet through [dismissCallback]. */
class AutoDismissListener<T>(private val listener: MusicAction.ActionListener<T>) : MusicAction.ActionListener<T> {

    /**
     * Null until set; while it is null, clicks still pass on but close nothing.
     */
    var dismissCallback: (() -> Unit)? = null

    override fun onActionClick(action: MusicAction, data: T): Boolean {
        val handled = listener.onActionClick(action, data)
        if (handled) dismissCallback?.invoke()
        return handled
    }

    override fun onItemClick(data: T) {
        listener.onItemClick(data)
        dismissCallback?.invoke()
    }

    override fun openTrackDetails(data: T) {
        listener.openTrackDetails(data)
        dismissCallback?.invoke()
    }

    /**
     * Only passes the cancel on; it never calls dismissCallback.
     */
    override fun onCancel(data: T) {
        listener.onCancel(data)
    }
}
