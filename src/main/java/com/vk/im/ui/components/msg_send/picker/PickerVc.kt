/*
 * Drives a picker shown in a bottom sheet: show() builds a BottomSheetViewer wired to
 * BottomSheetCallbacks, and the callback helpers read and write this class's internal fields. The
 * presenter supplies content-specific answers and receives user events. setDismissCallback stores
 * the dismiss listener, cancels posted main-thread tasks and dismisses the sheet.
 */
package com.vk.im.ui.components.msg_send.picker

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.vk.core.dialogs.bottomsheet.BottomSheetViewer
import com.vk.core.util.KeyboardUtils
import com.vk.core.view.ArrowSendButton
import com.vk.core.view.BottomConfirmButton
import com.vk.core.view.search.ModernSearchView
import io.reactivex.disposables.CompositeDisposable

/**
 * Контроллер пикера, отображаемого в [BottomSheetViewer]
 */
class PickerVc(
    internal val activity: Activity,
    internal val presenter: Presenter
) {
    companion object Holder
    internal val disposables = CompositeDisposable()

    /**
     * These are lateinit, so captionText and hideWithKeyboard throw if captionView is read before
     * it is assigned.
     */
    internal lateinit var captionView: EditText
    internal lateinit var sendButton: ArrowSendButton

    internal var searchView: ModernSearchView? = null
    /**
     * Null until show() creates it, so the ?. calls on the sheet are skipped before then.
     */
    internal var bottomSheet: BottomSheetViewer? = null

    var sheetContainer: ViewGroup? = null
        internal set
    private val layoutInflaterLazy = lazy { LayoutInflater.from(activity) }

    internal val layoutInflater: LayoutInflater
        get() = layoutInflaterLazy.value

    internal var confirmButton: BottomConfirmButton? = null
    internal var anchorView: View? = null
    internal var previewView: View? = null
    /**
     * Stays -1 until showContent passes it through presenter.adjustState.
     */
    internal var pickerState = -1
    internal var pendingAction: (() -> Unit)? = null
    /**
     * Once set, showContent only swaps views and skips the state and expansion steps.
     */
    internal var onDismiss: (() -> Unit)? = null

    /**
     * Runs the delayed hides; setDismissCallback cancels all of its pending tasks.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Every member has a default, so implementers override only what they need; by default
     * sending, dismissal and search are refused and swiping is allowed.
     */
    interface Presenter {
        companion object {
            init {
                // Пустая реализация со всеми методами по умолчанию
                object : Presenter {}
            }
        }

        val caption: CharSequence get() = ""
        fun canSend() = false
        fun canDismiss() = false
        fun onSendClick() = Unit
        fun onQueryChanged(query: CharSequence) = Unit
        fun onAttachView(view: View) = Unit
        fun onSlide(offset: Float) = Unit
        fun adjustState(state: Int) = -1
        fun onHide() = Unit
        fun onDestroyView() = Unit
        fun isSearchAvailable() = false
        fun onPause() = Unit
        fun isSwipeable() = true
        fun getMaxHeight(state: Int) = state
    }

    /**
     * Скрыть пикер
     */
    fun hide() {
        bottomSheet?.hide(true)
    }

    /** Hides the picker, then runs [onHidden] (once the sheet is gone). */
    fun hide(onHidden: () -> Unit) = setDismissCallback(onHidden)

    /**
     * Отобразить [contentView] в контенте пикера
     */
    fun showContent(contentView: View, animate: Boolean) {
        sheetContainer?.removeAllViews()
        sheetContainer?.addView(contentView)
        if (onDismiss != null) return
        // For example, the default presenter returns -1 whatever state it is given.
        pickerState = presenter.adjustState(pickerState)
        bottomSheet?.setExpanded(animate)
        pendingAction = null
    }

    /**
     * Развернуть пикер в полну высоту и применить [action] по полностью открытому [PickerVc.searchView]
     */
    fun expandAndDo(action: ((ModernSearchView?) -> Unit)? = null) {
        // The lambda reads searchView when it is invoked, not now, so it sees the view as it is at
        // that time.
        pendingAction = { action?.invoke(searchView) }
        bottomSheet?.expand()
    }

    internal fun onSlide(offset: Float) = presenter.onSlide(offset)

    /**
     * Установить слушателя на закрытие пикера
     */
    fun setDismissCallback(onDismiss: (() -> Unit)? = null) {
        this.onDismiss = onDismiss
        // A null token removes every pending task, including the delayed hide posted from
        // BackPressAction.
        mainHandler.removeCallbacksAndMessages(null)
        bottomSheet?.dismiss()
    }

    /**
     * Falls back to an empty string when the text is null.
     */
    val captionText: CharSequence get() = captionView.text ?: ""

    /**
     * Развернуть пикер в полную высоту
     */
    fun expand() {
        bottomSheet?.setExpanded(true)
    }

    /**
     * Скрыть пикер и клавиатуру
     */
    fun hideWithKeyboard() {
        bottomSheet?.hide(true)
        // The keyboard is hidden and the sheet dismissed 100 ms after the hide starts.
        mainHandler.postDelayed({
            KeyboardUtils.hideKeyboard(captionView)
            bottomSheet?.dismiss()
        }, 100L)
    }

    /**
     * Показать пикер
     */
    fun show() {
        // Each call creates a new viewer, replacing the reference to any earlier one.
        bottomSheet = BottomSheetViewer(
            activity,
            BottomSheetCallbacks(this)
        )
        bottomSheet?.show()
    }

    fun collapse() {
        bottomSheet?.setExpanded(false)
    }

}
