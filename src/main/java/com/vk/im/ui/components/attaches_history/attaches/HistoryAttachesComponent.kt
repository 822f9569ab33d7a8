/*
 * Drives one paged attachment list: loads pages through the engine, feeds them into the model and
 * keeps the view controller in step with the model's streams. The paging state is loadDisposable,
 * non-null while a request runs, plus the cursor nextFrom. Both are changed on the main thread.
 * onDestroy cancels any request still running.
 */
package com.vk.im.ui.components.attaches_history.attaches

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.core.util.toActivity
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.messages.DialogGetAttachHistoryCmd
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.engine.models.attaches.MediaType
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.components.attaches_history.attaches.l.BaseAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.vc.HistoryAttachesVC
import com.vk.im.ui.components.msg_list.MsgListOpenAtMsgMode
import com.vk.im.ui.q.Component
import com.vk.navigation.ActivityLaunchers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * One tab of a chat's attachment history: the attachments of [mediaType] in the dialog [peerId],
 * newest first, a page at a time (messages.getHistoryAttachments through
 * [DialogGetAttachHistoryCmd]). The list scrolled near its end asks for the next page; a pull
 * reloads it from the start. The subclasses give the [model] that holds the list and the view
 * controller that shows it.
 */
abstract class HistoryAttachesComponent(
    val engine: ImEngine,
    val bridge: ImBridge,
    private val context: Context,
    val mediaType: MediaType,
    val peerId: Int
) : Component() {

    protected abstract val model: BaseAttachesModel<*>

    protected abstract fun createViewController(): HistoryAttachesVC

    /** One view controller for the component's life; its views are made anew for each view. */
    private val vc: HistoryAttachesVC by lazy { createViewController() }

    /** The paging cursor of the next page (the server's next_from); null once the last is in. */
    private var nextFrom: String? = null
    /**
     * Every path that ends a request sets this back to null, and that is what lets the next load
     * start.
     */
    private var loadDisposable: Disposable? = null

    fun getTitle(): String = vc.title

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedState: Bundle?): View {
        val view = vc.createView(parent)
        addDisposable(model.observeItemsWithDiff()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { vc.submitItems(it.list, it.diff) })
        addDisposable(model.observeLoading()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updateVisibility() })
        // The pull-to-refresh circle follows the model's refreshing flag.
        addDisposable(model.observeRefreshing()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { vc.setErrorVisible(it) })
        // Loads only when nothing is shown and nothing is in flight; a view recreated over a
        // loaded list just updates the progress and empty views.
        if (!model.hasItems() && loadDisposable == null) {
            load(null, refresh = false)
        } else {
            updateVisibility()
        }
        return view
    }

    override fun onDestroyView() {
        vc.clear()
    }

    override fun onDestroy() {
        loadDisposable?.dispose()
        loadDisposable = null
    }

    /** The list came near its end: the next page, while there is one and none is loading. */
    fun loadMoreAttaches() {
        // nextFrom is null both before the first page arrives and after the last, so scrolling
        // never starts a first-page load.
        val from = nextFrom ?: return
        if (loadDisposable != null || !model.state.hasMore) return
        load(from, refresh = false)
    }

    /** A pull on the list: loaded again from the first page. */
    fun reloadAttaches() {
        // The running page load is cancelled, so its result cannot land after the reload's first
        // page.
        loadDisposable?.dispose()
        loadDisposable = null
        model.setRefreshing(true)
        load(null, refresh = true)
    }

    private fun load(startFrom: String?, refresh: Boolean) {
        // A refresh leaves loading false, so with no items the empty view, not the progress view,
        // shows while it runs.
        if (!refresh) model.setLoading(true)
        loadDisposable = engine.submitSingle(this, DialogGetAttachHistoryCmd(peerId, mediaType, startFrom, PAGE_SIZE))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                loadDisposable = null
                // Example: a reply with a next_from keeps paging; a reply whose nextFrom is null
                // sets hasMore false, and loadMoreAttaches then returns early.
                nextFrom = response.nextFrom
                // A null cursor means a first page or a reload, which replaces the list; any other
                // cursor appends to it.
                if (startFrom == null) model.replaceItems(response.attaches) else model.appendItems(response.attaches)
                model.setHasMore(response.nextFrom != null)
                model.setLoading(false)
                model.setRefreshing(false)
                updateVisibility()
            }, { error ->
                loadDisposable = null
                // nextFrom and hasMore stay as they were, so the next scroll asks for the same
                // page again; a failed first page can be retried only by a pull.
                model.setLoading(false)
                model.setRefreshing(false)
                updateVisibility()
                vc.showError(error)
            })
    }

    private fun updateVisibility() {
        // Model changes can arrive while there is no view, so nothing happens until a view exists.
        if (!isViewCreated) return
        val state = model.state
        // The progress view shows only for an empty list, so loading a further page never hides
        // the items already shown.
        vc.setLoadingVisible(state.loading && !model.hasItems())
        vc.setEmptyVisible(!state.loading && !model.hasItems())
    }

    /** The chat, opened at the message that holds [attach]. */
    fun goToMessage(attach: HistoryAttach) {
        ImUiModuleHolder.get().navigation.openChat(context, peerId, openMode = MsgListOpenAtMsgMode(MsgIdType.VK_ID, attach.msgVkId))
    }

    /** The message that holds [attach], forwarded to the dialog the user picks. */
    fun shareAttach(attach: HistoryAttach) {
        // Without an activity to start the dialog picker from, sharing does nothing.
        val activity = context.toActivity() ?: return
        val navigation = ImUiModuleHolder.get().navigation
        navigation.selectDialog(ActivityLaunchers.from(activity), navigation.buildMsgIdsBundle(listOf(msgOf(attach))))
    }

    /**
     * Only the vkId travels: the picker gets a bundle built from a message object that holds just
     * that id.
     */
    private fun msgOf(attach: HistoryAttach) = com.vk.im.engine.models.messages.MsgFromUser().also { it.vkId = attach.msgVkId }

    companion object {
        /**
         * Number of attachments asked for in each request.
         */
        private const val PAGE_SIZE = 30
    }
}
