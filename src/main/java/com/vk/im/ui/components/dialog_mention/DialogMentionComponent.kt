/*
 * Drives the mention suggestion list under the message input. Each query change either resets
 * everything or cancels pending work, then asks the engine for a cached suggestion, and for a
 * network one when the cached data is stale. Results arrive on the main thread, are kept in state,
 * sent to the view controller if one exists, and reported to the callback. Every pending request
 * sits in one CompositeDisposable, so clearing it cancels the cache and network lookups together.
 * State outlives the view and is replayed when a new view is created.
 */
package com.vk.im.ui.components.dialog_mention

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.annotation.UiThread

import com.vk.core.extensions.addTo
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogGetMentionSuggestionCmd
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Suggestion
import com.vk.im.log.ImLogger
import com.vk.im.log.ImLoggerFactory
import com.vk.im.ui.q.Component
import com.vk.im.ui.components.dialog_mention.d.DialogMentionVc
import com.vk.im.ui.components.dialog_mention.d.DialogMentionVcCallback

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers

@UiThread
class DialogMentionComponent(private val imEngine: ImEngine) : Component() {
    var callback: DialogMentionComponentCallback? = null
    private var vc: DialogMentionVc? = null
    private var state: State = State()
    /**
     * Replaced rather than reused after dispose(), because a disposed CompositeDisposable
     * immediately disposes anything added to it later.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()

    private fun onRequestByActualSuccess(suggestion: Suggestion) {
        state.suggestion = suggestion
        vc?.setSuggestion(suggestion)
        callback?.onSuggestionChanged(suggestion)
    }

    private fun onRequestByActualError(e: Throwable) {
        logger.exception(e)
        vc?.showError(e)
    }

    /**
     * The cached result is shown at once. If its list has expired, or its profile info has missed
     * or expired entries, a network request follows and overwrites it on success.
     */
    private fun onRequestByCacheSuccess(suggestion: Suggestion) {
        state.suggestion = suggestion
        vc?.setSuggestion(suggestion)
        callback?.onSuggestionChanged(suggestion)

        var needRequestByActual = false
        if (suggestion.list.isExpired()) {
            needRequestByActual = true
        }
        if (suggestion.info.hasMissedOrExpired()) {
            needRequestByActual = true
        }
        if (needRequestByActual) {
            doRequestByActual()
        }
    }

    private fun onRequestByCacheError(e: Throwable) {
        logger.exception(e)
        vc?.showError(e)
    }

    /**
     * awaitNetwork is true here, so the command may wait for connectivity. Its subscription joins
     * the same disposables, so a newer query cancels it too.
     */
    private fun doRequestByActual() {
        val cmd = DialogGetMentionSuggestionCmd(dialogId = state.cursorPosition, query = state.query, from = Source.ACTUAL, awaitNetwork = true, tag = TAG)
        imEngine.submitWithCancel(cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestByActualSuccess, this::onRequestByActualError)
                .addTo(disposables)
    }

    private fun doRequestByCache() {
        val cmd = DialogGetMentionSuggestionCmd(dialogId = state.cursorPosition, query = state.query, from = Source.CACHE, awaitNetwork = false, tag = TAG)
        imEngine.submitWithCancel(cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestByCacheSuccess, this::onRequestByCacheError)
                .addTo(disposables)
    }

    /**
     * Dispose, then build a new state and a new container, then blank the view. The old container
     * cannot accept new requests once disposed.
     */
    private fun clearState() {
        disposables.dispose()
        state = State()
        disposables = CompositeDisposable()
        vc?.setSuggestion(Suggestion())
    }

    private fun startSearch(cursorPosition: Int, query: String) {
        // A different cursor position starts a fresh state. For example, moving from 5 to 9
        // empties the list, while typing "al" then "ale" at 5 keeps the old list visible until the
        // new result arrives.
        if (state.cursorPosition != cursorPosition) {
            clearState()
        }
        // Cancels the previous query's lookups so a slower, older result cannot overwrite the
        // newer one.
        disposables.clear()
        state.cursorPosition = cursorPosition
        state.query = query
        doRequestByCache()
    }

    fun onQueryChanged(cursorPosition: Int, query: String?) {
        // A cursor at 0, a null query or a logged-out engine means there is nothing to suggest, so
        // the list is emptied.
        if (!imEngine.isLoggedIn() || cursorPosition == 0 || query == null) {
            clearState()
        } else {
            startSearch(cursorPosition, query)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, stub: ViewStub?, savedInstanceState: Bundle?): View {
        val vc = DialogMentionVc(inflater, container)
        this.vc = vc
        vc.callback = ViewCallback()
        // Replays the last known suggestion so a recreated view is not blank.
        vc.setSuggestion(state.suggestion)
        return vc.view
    }

    /** The list hides (the host's input lost its focus); [show] brings it back. */
    fun hide() {
        vc?.view?.visibility = View.GONE
    }

    fun show() {
        vc?.view?.visibility = View.VISIBLE
    }

    /** Stops the requests under way (the host is paused); a new query starts them again. */
    fun pause() {
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Results from before the pause are dropped, so the list stays empty until the next query.
        clearState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is detached first so late clicks do not reach the component. With vc null,
        // later results only update state and the callback.
        vc?.callback = null
        vc?.release()
        vc = null
    }

    private inner class ViewCallback : DialogMentionVcCallback {
        override fun onMemberClick(member: Member) {
            // The stored profile info travels with the member so the host can resolve its profile.
            callback?.onMemberClick(member, state.suggestion.info)
        }
    }

    companion object {
        private val logger: ImLogger = ImLoggerFactory.getLogger(DialogMentionComponent::class.java)!!
        private val TAG = DialogMentionComponent::class.java.simpleName!!
    }
}
