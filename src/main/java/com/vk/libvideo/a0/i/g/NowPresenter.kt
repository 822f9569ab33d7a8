/*
 * Keeps the spectator row in step with the live's spectator list. setSpectators replaces the
 * adapter's items and animates the change with DiffUtil. It then reports the new count so the view
 * can fade itself in or out. The presenter attaches itself and the adapter to the view as soon as
 * it is created.
 */
package com.vk.libvideo.a0.i.g

import androidx.recyclerview.widget.DiffUtil
import com.vk.dto.live.LiveSpectators
import com.vk.dto.user.UserProfile
import com.vk.dto.video.VideoOwner
import com.vk.libvideo.a0.StatProvider
import com.vk.libvideo.a0.i.g.NowPresenterContract as NowContractPresenter

class NowPresenter(owner: VideoOwner, private val statProvider: StatProvider, private val view: NowContract) : NowContractPresenter {

    private val adapter = NowAdapter(this)
    private val items = ArrayList<UserProfile>()
    /**
     * Holds the previous list only while one update is being diffed.
     */
    private val currentTemporary = ArrayList<UserProfile>()

    init {
        view.presenter = this
        view.setupAdapter(adapter)
    }

    /**
     * The old items are copied before the list is replaced, so the diff can compare both. For
     * example, going from 3 spectators to 0 dispatches the removals and reports a count of 0.
     */
    private fun updateItems(list: List<UserProfile>) {
        currentTemporary.clear()
        currentTemporary.addAll(adapter.items)
        adapter.items.clear()
        adapter.items.addAll(list)
        val diffResult = DiffUtil.calculateDiff(NowDiffCallback(adapter.items, currentTemporary))
        diffResult.dispatchUpdatesTo(adapter)
        view.showSpectatorCount(adapter.items.size)
    }

    override fun setSpectators(spectators: LiveSpectators) {
        updateItems(spectators.userProfiles)
    }

    /**
     * Stats are sent only while the view reports the row as expanded. Otherwise a tap does
     * nothing.
     */
    override fun refresh() {
        if (view.expanded)
            statProvider.sendStats()
    }

    // The panel's list only follows what setSpectators hands it: there is nothing of its own to run.
    override fun start() {
    }

    override fun pause() {
    }

    override fun stop() {
    }

    override fun destroy() {
    }


}
