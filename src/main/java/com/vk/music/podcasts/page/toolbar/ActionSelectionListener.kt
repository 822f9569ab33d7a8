/*
 * Adapts a plain action-id callback to MusicAction.ActionListener: each click forwards the
 * action's id, and cancel is ignored.
 */
package com.vk.music.podcasts.page.toolbar

import com.vk.music.bottomsheets.actions.MusicAction

class ActionSelectionListener(
    private val callback: (actionId: Int) -> Unit
) : MusicAction.ActionListener<Unit> {

    override fun onActionClick(item: MusicAction, data: Unit): Boolean {
        callback(item.id)
        return true
    }

    override fun onCancel(data: Unit) {}
}
