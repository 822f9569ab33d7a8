/*
 * Drives the conversation bar for one dialog: startWithDialog installs a fresh State, subscribes
 * to engine events and submits an initial load, whose result updates the DialogExt, can chain a
 * LoadAllByActualCmd load, and is redrawn through refreshViews before the callback is told. Loads
 * and the event subscription sit in one CompositeDisposable, so resetState cancels them together.
 * Hide and callback-invoke requests are held in their own Disposable fields and outlive a reset.
 * Every result is observed on the main thread, and the view controller is null between
 * onDestroyView and the next onCreateView, so view calls use the safe-call operator.
 */
package com.vk.im.ui.components.dialog_bar

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import com.vk.core.extensions.addTo
import com.vk.core.extensions.isActive
import com.vk.core.util.toActivity
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsBarCallbackCmd
import com.vk.im.engine.commands.dialogs.DialogsBarHideCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityWithId
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.log.ImLoggerFactory
import com.vk.im.ui.ImUiModule
import com.vk.im.ui.q.Component
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.components.dialog_bar.commands.LoadAllByActualCmd
import com.vk.im.ui.components.dialog_bar.commands.LoadAllByCacheCmd
import com.vk.im.ui.components.dialog_bar.commands.LoadInitCmd
import com.vk.im.ui.components.viewcontrollers.dialog_bar.DialogBarVc
import com.vk.im.ui.components.viewcontrollers.dialog_bar.DialogBarVcCallback
import com.vk.im.ui.views.span.ImBridgeOnSpanClickListener
import com.vk.im.ui.views.span.ImBridgeOnSpanLongPressListener
import com.vk.im.ui.views.span.OnSpanClickListener
import com.vk.im.ui.views.span.OnSpanLongPressListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.android.schedulers.AndroidSchedulers

@UiThread
class DialogBarComponent(private val context: Context, private val imEngine: ImEngine, private val bridge: ImBridge, private val uiModule: ImUiModule) : Component() {
    companion object {
        private val log = ImLoggerFactory.getLogger(DialogBarComponent::class.java)!!
        private val logTag = DialogBarComponent::class.java.simpleName!!
    }

    private val reporters = uiModule.reporters
    private var callback: DialogBarComponentCallback? = null
    /**
     * Holds the dialog and the flags that guard concurrent loads; it is replaced whole, not
     * cleared field by field.
     */
    private var state = State(DialogExt(0))
    /**
     * Holds the event subscription and every load request, but not the hide or callback requests.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set while a hide request runs; doFinally sets it back to null once the request completes,
     * fails or is disposed.
     */
    private var hideDisposable: Disposable? = null
    private var callbackDisposable: Disposable? = null
    private var viewController: DialogBarVc? = null

    val conversationBar
        get() = state.conversationBar
    /**
     * Null when there is no view; before layout the measured height is 0.
     */
    val barHeight: Int?
        get() = viewController?.getView()?.measuredHeight
    val isHiding
        get() = hideDisposable.isActive()
    val isInvokingCallback
        get() = callbackDisposable.isActive()
    val isBarVisible
        get() = state.muted && state.dialog.isLoaded()

    /**
     * refreshViews runs only after viewController is assigned, so a recreated view at once shows
     * the current state, including any running hide or callback progress.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, stub: ViewStub?, savedInstanceState: Bundle?): View {
        val vc = DialogBarVc(inflater, container)
        vc.setCallback(VcCallbackImpl(this))

        viewController = vc
        refreshViews()
        return viewController!!.getView()
    }

    /**
     * Listeners and the callback are detached before destroy so the controller keeps no references
     * back into this component.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        viewController?.setOnSpanClickListener(null as OnSpanClickListener?)
        viewController?.setOnSpanLongPressListener(null as OnSpanLongPressListener?)
        viewController?.setCallback(null as DialogBarVcCallback?)
        viewController?.destroy()
        viewController = null
    }

    override fun onResume() {
        super.onResume()

        if (state.active) {
            resetState()
        }
    }

    /**
     * Any running session is torn down first; a null argument leaves the component reset and idle.
     */
    fun updateDialog(dialogExt: DialogExt?) {
        if (state.active) {
            resetState()
        }

        if (dialogExt != null) {
            startWithDialog(dialogExt)
        }
    }

    fun setCallback(callback: DialogBarComponentCallback?) {
        this.callback = callback
    }

    fun onButtonClicked(id: String, type: ConversationBar.ButtonType) {
        callback?.onButtonClick(id)
        reportButtonClick(type)
    }

    fun reportButtonClick(type: ConversationBar.ButtonType) {
        reporters.dialogBarReporter.onButtonClick(state.dialogId, type)
    }

    fun reportButtons(types: List<ConversationBar.ButtonType>) {
        reporters.dialogBarReporter.onButtonsShown(state.dialogId, types)
    }

    /**
     * While a callback request is tracked, a second call is ignored; cancelCallbackInvoke disposes
     * it, which also clears the field.
     */
    fun startInvokeCallback(callbackData: String) {
        if (isInvokingCallback) return

        viewController?.showCallbackProgress()

        val cmd = DialogsBarCallbackCmd(state.dialogId, callbackData, false, logTag)
        callbackDisposable = imEngine.submitWithCancel(cmd).observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { callbackDisposable = null })
                .subscribe(::onInvokeCallbackSuccess, ::onInvokeCallbackError)
    }

    /**
     * Same pattern as startInvokeCallback: one hide request at a time, with progress shown before
     * it is submitted.
     */
    fun startHideBar() {
        if (isHiding) return

        viewController?.showHideProgress()

        val cmd = DialogsBarHideCmd(state.dialogId, false, logTag)
        hideDisposable = imEngine.submitWithCancel(cmd).observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { hideDisposable = null })
                .subscribe(::onHideBarSuccess, ::onHideBarError)
    }

    fun cancelCallbackInvoke() {
        callbackDisposable?.dispose()
    }

    fun cancelHide() {
        hideDisposable?.dispose()
    }

    /**
     * Skipped while state.muted is set, which is while the initial load is still pending.
     */
    fun updateAllByCache() {
        if (state.muted) return

        val cmd = LoadAllByCacheCmd(state.dialogId, logTag)
        val disposable = imEngine.submitWithCancel(cmd).observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onUpdateAllByCacheSuccess, ::onUpdateAllByCacheError)
        disposable.addTo(disposables)
    }

    /**
     * The dialog is read before resetState, because resetState replaces the whole State.
     */
    fun reloadState() {
        if (state.active) {
            val dialogExt = state.dialog
            resetState()
            startWithDialog(dialogExt)
        }
    }

    /**
     * Runs only once the initial load has finished and the map holds the current id; the dialog is
     * updated only when its bar differs from the stored one.
     */
    fun onDialogsUpdated(changed: EntityIntMap<Dialog>) {
        val id = state.dialogId
        if (state.muted) return
        if (changed.isNotCached(id)) return
        if (state.dialog.dialog.bar != changed.getValue(id)?.bar) {
            state.dialog.update(changed.getValue(id))
            refreshIfNeeded()
            refreshViews()
            notifyBarShown(state.conversationBar)
        }
    }

    private fun startWithDialog(dialogExt: DialogExt) {
        state = State(dialogExt)
        state.active = true
        // The returned disposable goes into the composite, so resetState also ends this
        // subscription.
        imEngine.observeEvents().observeOn(AndroidSchedulers.mainThread())
                .subscribe(EventConsumerImpl(this))
                .addTo(disposables)

        refreshViews()
        loadInit()
    }

    /**
     * Chains an actual load once the dialog reports itself loaded; updateAllByActual adds its own
     * guards.
     */
    private fun refreshIfNeeded() {
        if (state.dialog.isLoaded())
            updateAllByActual()
    }

    /**
     * muted is set before the request so updateAllByCache and updateAllByActual stay idle until a
     * result or an error clears it.
     */
    private fun loadInit() {
        if (state.muted) return

        state.muted = true
        state.error = null
        refreshViews()
        notifyCallbackCleared()

        val cmd = LoadInitCmd(state.dialogId, logTag)
        val disposable = imEngine.submitWithCancel(cmd).observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onLoadInitSuccess, ::onLoadInitError)
        disposable.addTo(disposables)
    }

    /**
     * state.visible marks an actual load in flight, so at most one runs; both result handlers
     * clear it.
     */
    private fun updateAllByActual() {
        if (state.muted) return
        if (state.visible) return

        state.visible = true
        val cmd = LoadAllByActualCmd(state.dialogId, logTag)
        val disposable = imEngine.submitWithCancel(cmd).observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onUpdateAllByActualSuccess, ::onUpdateAllByActualError)
        disposable.addTo(disposables)
    }

    /**
     * Clearing the composite disposes the pending loads and the event subscription, so their
     * results never reach the new State.
     */
    private fun resetState() {
        disposables.clear()
        state = State(DialogExt(0))
        refreshViews()
    }

    /**
     * Order matters: listeners are rebuilt for the current dialog, then the bar is drawn, then
     * progress for any running hide or callback is shown again on top.
     */
    private fun refreshViews() {
        attachSpanListeners()
        renderBar()
        updateProgressViews()
    }

    private fun attachSpanListeners() {
        viewController?.setOnSpanClickListener(ImBridgeOnSpanClickListener(state.dialog, bridge, context))
        // The double-bang throws if the context does not resolve to an Activity.
        viewController?.setOnSpanLongPressListener(ImBridgeOnSpanLongPressListener(state.dialog, bridge, context.toActivity()!!))
    }

    /**
     * Precedence: loading, then error, then bar. For example, after onLoadInitError clears muted
     * and sets error, the error is shown even if a bar was loaded before.
     */
    private fun renderBar() {
        if (state.muted && state.dialog.isLoaded()) {
            viewController?.showLoading()
            return
        }

        state.error?.let {
            viewController?.showError(it)
            return
        }

        state.conversationBar?.let {
            viewController?.showBar(it)
            // state.loading is set right after the first report, so redraws of the same State
            // report the shown buttons once.
            if (!state.loading) {
                val types = it.buttons.map { it.type }
                reportButtons(types)
                state.loading = true
            }
        }
    }

    private fun updateProgressViews() {
        if (isInvokingCallback) {
            viewController?.showCallbackProgress()
        }

        if (isHiding) {
            viewController?.showHideProgress()
        }
    }

    private fun notifyCallbackCleared() {
        callback?.onLoadInitStarted()
    }

    private fun notifyBarUpdated(conversationBar: ConversationBar?) {
        callback?.onBarInitialized(conversationBar)
    }

    private fun notifyBarShown(conversationBar: ConversationBar?) {
        callback?.onBarUpdated(conversationBar)
    }

    private fun onInvokeCallbackSuccess(success: Boolean) {
        viewController?.hideCallbackProgress()
    }

    private fun onInvokeCallbackError(error: Throwable) {
        log.exception(error)
        viewController?.hideCallbackProgress()
        viewController?.showErrorToast(error)
    }

    /**
     * muted is cleared before refreshIfNeeded, since updateAllByActual returns early while it is
     * set.
     */
    private fun onLoadInitSuccess(dialogs: EntityIntMap<Dialog>) {
        state.muted = false
        state.dialog.update(dialogs.getValue(state.dialogId))
        refreshIfNeeded()
        refreshViews()
        notifyBarUpdated(state.conversationBar)
    }
    /**
     * The callback gets null, so it learns that initialisation ended without a bar.
     */
    private fun onLoadInitError(error: Throwable) {
        log.exception(error)
        state.muted = false
        state.error = error
        refreshViews()
        notifyBarUpdated(null)
    }
    /**
     * visible is cleared before refreshIfNeeded, because updateAllByActual does nothing while it
     * is set.
     */
    private fun onUpdateAllByActualSuccess(dialogs: EntityIntMap<Dialog>) {
        state.visible = false
        state.dialog.update(dialogs.getValue(state.dialogId))
        state.error = null
        refreshIfNeeded()
        refreshViews()
        notifyBarShown(state.conversationBar)
    }
    private fun onUpdateAllByActualError(error: Throwable) {
        log.exception(error)
        state.visible = false
        // The stored dialog is replaced by a bare EntityWithId for the same id before the error is
        // drawn.
        state.dialog.update(EntityWithId(state.dialogId))
        state.error = error
        refreshViews()
    }
    /**
     * Unlike the actual-load path, this sets no in-flight flag, so overlapping cache loads are
     * possible.
     */
    private fun onUpdateAllByCacheSuccess(dialogs: EntityIntMap<Dialog>) {
        state.dialog.update(dialogs.getValue(state.dialogId))
        state.error = null
        refreshIfNeeded()
        refreshViews()
        notifyBarShown(state.conversationBar)
    }
    private fun onUpdateAllByCacheError(error: Throwable) {
        log.exception(error)
        state.error = error
        refreshViews()
    }
    /**
     * The Boolean result is ignored; success and failure differ only in the error toast shown by
     * onHideBarError.
     */
    private fun onHideBarSuccess(hidden: Boolean) {
        viewController?.hideHideProgress()
    }
    private fun onHideBarError(error: Throwable) {
        log.exception(error)
        viewController?.hideHideProgress()
        viewController?.showErrorToast(error)
    }

}
