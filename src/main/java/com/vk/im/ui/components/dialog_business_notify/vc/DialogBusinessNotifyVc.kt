/*
 * Builds a banner from the business-notify layout whose label and two buttons show only while a
 * Dialog is supplied, with the label giving its unread count. handleData and handleError take data
 * and errors in, taps on the open and hide buttons go to the callback last passed to setCallback,
 * and getRootView hands out the inflated view.
 */
package com.vk.im.ui.components.dialog_business_notify.vc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.UiThread
import com.vk.extensions.onClick
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.formatters.BusinessNotifyCountFormatter

@UiThread
class DialogBusinessNotifyVc(
    inflater: LayoutInflater,
    group: ViewGroup
) {
    /**
     * Inflated with attachToRoot false, so the caller must add getRootView() to a parent itself.
     */
    private val rootView: View = inflater.inflate(R.layout.vkim_dialog_business_notify, group, false)!!

    private val labelView: TextView = rootView.findViewById(R.id.label)
    private val openView: View = rootView.findViewById(R.id.open)
    private val hideView: View = rootView.findViewById(R.id.hide)

    /**
     * Stays null until setCallback is called, and button taps are ignored until then.
     */
    private var callback: DialogBusinessNotifyVcCallback? = null

    init {
        // These listeners make the root take taps and long presses on the banner background
        // without acting on them.
        rootView.setOnClickListener(EmptyClickListener)
        rootView.setOnLongClickListener(ConsumingLongClickListener)

        openView.onClick { callback?.onDetailsClick() }
        hideView.onClick { callback?.onCloseClick() }
    }

    fun handleData(dialog: Dialog?) {
        val context = labelView.context

        // Only the three children are toggled, and the root view's own visibility is never changed
        // here.
        val visibility = if (dialog == null) View.GONE else View.VISIBLE

        labelView.visibility = visibility
        openView.visibility = visibility
        hideView.visibility = visibility

        if (visibility == View.VISIBLE) {
            // A dialog without businessNotifyInfo gives a count of 0, which is still passed to the
            // formatter.
            val count = dialog?.businessNotifyInfo?.countUnread ?: 0
            labelView.text = BusinessNotifyCountFormatter.getNotifyCountText(
                context, count
            )
        }
    }

    /**
     * The banner's views are left as they were, and the error is only handed to NotifyIdUtils.
     */
    fun handleError(error: Throwable) {
        NotifyIdUtils.showError(error)
    }

    fun setCallback(callback: DialogBusinessNotifyVcCallback?) {
        this.callback = callback
    }

    fun onHide() {
    }

    fun getRootView(): View {
        return rootView
    }

    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }

    private object ConsumingLongClickListener : View.OnLongClickListener {
        override fun onLongClick(view: View?): Boolean {
            return true
        }
    }
}
