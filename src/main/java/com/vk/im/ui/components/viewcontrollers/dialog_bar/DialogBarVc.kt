/*
 * Owns the inflated bar view and shows exactly one of three parts at a time through show: the bar
 * content, loading or an error. Taps on the buttons and on the cross go to the callback. The
 * callback may be unset, so taps before it is set do nothing. Hide and callback progress run as
 * PopupVc popups that the user can close, and destroy dismisses all of them.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_bar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.views.span.OnSpanClickListener
import com.vk.im.ui.views.span.OnSpanLongPressListener

/**
 * The bar over a conversation: its name, its text, its buttons and a cross that hides it; while a
 * hide or a callback runs, a progress popup that the user may close (layout `vkim_dialog_bar`).
 */
class DialogBarVc(inflater: LayoutInflater, container: ViewGroup) {

    /**
     * Inflated without attaching; the owner adds getView() to its container.
     */
    private val view: View = inflater.inflate(R.layout.vkim_dialog_bar, container, false)
    private val content: View = view.findViewById(R.id.vkim_dialog_bar_content)
    private val progress: View = view.findViewById(R.id.vkim_dialog_bar_progress)
    private val errorView: TextView = view.findViewById(R.id.vkim_dialog_bar_error)
    private val nameView: TextView = view.findViewById(R.id.vkim_dialog_bar_name)
    private val textView: TextView = view.findViewById(R.id.vkim_dialog_bar_text)
    private val buttonsView: LinearLayout = view.findViewById(R.id.vkim_dialog_bar_buttons)
    private val popupVc = PopupVc(view.context)

    private var callback: DialogBarVcCallback? = null
    private var spanClickListener: OnSpanClickListener? = null
    private var spanLongPressListener: OnSpanLongPressListener? = null

    init {
        // The cross only reports through onInvalidate; hiding the bar is left to the callback.
        view.findViewById<View>(R.id.vkim_dialog_bar_close).setOnClickListener { callback?.onInvalidate() }
    }

    fun getView(): View = view

    fun setCallback(callback: DialogBarVcCallback?) {
        this.callback = callback
    }

    fun setOnSpanClickListener(listener: OnSpanClickListener?) {
        spanClickListener = listener
    }

    fun setOnSpanLongPressListener(listener: OnSpanLongPressListener?) {
        spanLongPressListener = listener
    }

    fun showLoading() {
        show(progress)
    }

    fun showError(error: Throwable) {
        errorView.text = NotifyIdUtils.getErrorMessage(error)
        show(errorView)
    }

    fun showBar(bar: ConversationBar) {
        nameView.text = bar.name
        // An empty name takes up no space.
        nameView.visibility = if (bar.name.isEmpty()) View.GONE else View.VISIBLE
        textView.text = bar.text
        // Old buttons are removed first, so repeated showBar calls do not stack them.
        buttonsView.removeAllViews()
        bar.buttons.forEach { button ->
            val buttonView = LayoutInflater.from(view.context).inflate(R.layout.vkim_dialog_bar_button, buttonsView, false) as Button
            buttonView.text = button.text
            buttonView.setOnClickListener {
                // CALLBACK buttons send their value through onTextClick; every other type sends
                // its id and type through onBarButtonClick.
                if (button.type == ConversationBar.ButtonType.CALLBACK) callback?.onTextClick(button.value)
                else callback?.onBarButtonClick(button.id, button.type)
            }
            buttonsView.addView(buttonView)
        }
        // The button row collapses when the bar has no buttons.
        buttonsView.visibility = if (bar.buttons.isEmpty()) View.GONE else View.VISIBLE
        show(content)
    }

    fun showErrorToast(error: Throwable) {
        Toast.makeText(view.context, NotifyIdUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show()
    }

    fun showHideProgress() {
        // Closing this popup calls onCloseClick.
        popupVc.conversationBar.showHide({ callback?.onCloseClick() }, false)
    }

    fun hideHideProgress() {
        popupVc.conversationBar.dismissHide()
    }

    fun showCallbackProgress() {
        // Closing this popup calls onRetry.
        popupVc.conversationBar.showCallback({ callback?.onRetry() }, false)
    }

    fun hideCallbackProgress() {
        popupVc.conversationBar.dismissCallback()
    }

    fun destroy() {
        // Dismisses any popup still showing, so none outlives the bar.
        popupVc.conversationBar.dismissAll()
    }

    private fun show(part: View) {
        // The identity comparison leaves exactly one of the three parts visible; passing any other
        // view hides all three.
        listOf(content, progress, errorView).forEach { it.visibility = if (it === part) View.VISIBLE else View.GONE }
    }
}
