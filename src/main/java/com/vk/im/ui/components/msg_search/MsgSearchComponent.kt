/*
 * MsgSearchComponent runs one search at a time: loading holds the query in flight, a new query
 * disposes the old one, and null means idle, which is also what gates loading more results. Each
 * result is copied into one MsgSearchState, which the view shows whole. A first page (offset 0)
 * switches the state to its mode, and later pages add to it. A failed server query is tried once
 * more from the cache, with the same query, mode and offset.
 */
package com.vk.im.ui.components.msg_search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.ui.bridges.ImNavigationBridge
import com.vk.im.ui.components.msg_list.MsgListOpenAtMsgMode
import com.vk.im.ui.components.msg_search.vc.HideReason
import com.vk.im.ui.components.msg_search.vc.MsgSearchVc
import com.vk.im.ui.components.msg_search.vc.VcCallback
import com.vk.im.ui.q.Component
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The search over the dialogs and messages ([MsgSearchVc] in a ViewStub of its host): each query
 * goes to the engine ([MsgSearchLoadCmd], from the server, else from the cache when the server
 * fails); an empty query shows the hints and the recent dialogs. A found dialog opens its chat, a
 * found message its chat at that message.
 */
class MsgSearchComponent(
    private val context: Context,
    private val engine: ImEngine,
    private val navigation: ImNavigationBridge,
    private val layout: MsgSearchLayout = MsgSearchLayout.Peers
) : Component() {

    /** Told when the search has closed. */
    var onHidden: ((HideReason) -> Unit)? = null

    /**
     * One state for both tabs; the query, the mode and whether each tab has loaded all its results
     * are read from it.
     */
    private val state = MsgSearchState()
    private var vc: MsgSearchVc? = null
    private var loading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedState: Bundle?): View {
        val vc = MsgSearchVc(VcCallbackImpl(), layout, context)
        this.vc = vc
        // The view inflates into the host's ViewStub, so one must be passed in or the !! throws.
        return vc.inflate(viewStub!!)
    }

    fun show() {
        MsgSearchReporter.start()
        vc?.showAnimated(null)
    }

    /** Closes the search; false when it was not open. */
    fun hide(reason: HideReason = HideReason.BACK): Boolean = vc?.hideAnimated(reason) ?: false

    /**
     * Visible means shown; a view not yet made counts as hidden.
     */
    fun isShown(): Boolean = view?.visibility == View.VISIBLE

    override fun onDestroyView() {
        // A query still running is dropped with the view, so its result can't reach a dead view.
        loading?.dispose()
        vc = null
        super.onDestroyView()
    }

    /** The results of [query] in [mode] from [offset]: a first page replaces what the tab shows, a next one adds to it. */
    private fun load(query: String, mode: SearchMode, offset: Int, source: Source = Source.NETWORK) {
        // Drops the query before this one, so an older result can't overwrite a newer query's
        // results.
        loading?.dispose()
        // The progress shows only for the first server page, not while paging or when falling back
        // to the cache.
        if (offset == 0 && source == Source.NETWORK) vc?.showProgress()
        MsgSearchReporter.startEvent(source, mode, query)
        val cmd = MsgSearchLoadCmd(query, mode, source, offset = offset, awaitNetwork = true)
        loading = engine.submitSingle(this, cmd)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                loading = null
                // Only a first page switches the mode; pages after it add to the mode already
                // shown.
                if (offset == 0) state.switchMode(mode)
                state.copyFrom(result)
                vc?.updateState(state)
            }, {
                loading = null
                // The server can't be reached: what the cache holds, marked as offline.
                if (source == Source.NETWORK) load(query, mode, offset, Source.CACHE)
            })
    }

    /**
     * Whether the given tab has already loaded all its results.
     */
    private fun loaded(mode: SearchMode) = if (mode == SearchMode.PEERS) state.peersLoaded else state.messagesLoaded

    private inner class VcCallbackImpl : VcCallback {

        override fun onSearchModeChanged(which: SearchMode) = MsgSearchReporter.reportTabSwitched(true, which)

        override fun onDialogSelected(dialog: Dialog, selectionCountBefore: Int, selectionCountAfter: Int) {}

        override fun onDialogClicked(dialog: Dialog, profiles: ProfilesSimpleInfo, selectionCount: Int) {
            MsgSearchReporter.reportSucceed(layout, selectionCount)
            navigation.openChatById(context, dialog.id)
        }

        override fun onHide(reason: HideReason) {
            loading?.dispose()
            MsgSearchReporter.reportCanceled(reason)
            onHidden?.invoke(reason)
        }

        override fun canHandleBack(): Boolean = isSearchActive

        override fun onSearch(query: CharSequence, searchMode: SearchMode, autoOpen: Boolean) =
            load(query.toString(), searchMode, 0)

        /** The offline row: the same query again, from the server. */
        override fun onQueryChanged(query: CharSequence, searchMode: SearchMode) = load(query.toString(), searchMode, 0)

        /** The pages' scroll listener: the next results of [searchMode] from [position]. */
        override fun onItemClicked(item: Any, searchMode: SearchMode, position: Int) {
            if (loading == null && !loaded(searchMode)) {
                // Messages page by how many are already loaded (40 shown gives offset 40), dialogs
                // by the position handed in; nothing loads while a query is running or when the
                // tab is complete.
                load(state.query, searchMode, if (searchMode == SearchMode.MESSAGES) state.msgs.size else position)
            }
        }

        override fun onItemClicked(dialog: Dialog, msgVkId: Int, position: Int) {
            MsgSearchReporter.reportSucceed(layout, position)
            // The chat opens at the found message, addressed by its server id (MsgIdType.VK_ID).
            navigation.openChat(context, dialog.id, openMode = MsgListOpenAtMsgMode(MsgIdType.VK_ID, msgVkId))
        }

        override fun isSearchActive(): Boolean = isShown()

        override fun onSearchSubmitted(query: String) {
            vc?.setQuery(query)
        }

        override fun onClearSearch() {
            vc?.setQuery("")
        }

        /**
         * Asked for the tab shown now.
         */
        override fun hasMoreResults(): Boolean = !loaded(state.mode)

        /**
         * Runs the current query again from its first page in the current mode.
         */
        override fun onRetry() = load(state.query, state.mode, 0)

        /**
         * Both checks follow load: no query running and the tab not yet complete.
         */
        override fun canLoadMorePeers(): Boolean = loading == null && !state.peersLoaded

        override fun canLoadMoreMessages(): Boolean = loading == null && !state.messagesLoaded
    }
}
