/*
 * A lazily inflated panel that lets the user accept or reject a message request and reports the
 * choice to a StatusListener. Accepting reports ACCEPTED at once, while rejecting first opens a
 * decline confirmation popup. Callers use show to inflate and reveal the container, hide to
 * conceal it, and dismissPopup to close any popup still open.
 */
package com.vk.im.ui.components.msg_send

import android.view.View
import com.vk.core.extensions.onClick
import com.vk.extensions.hideView
import com.vk.extensions.showView
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.lazy.LazyVc

class MsgRequestVc(view: View, val listener: StatusListener) : LazyVc(R.id.msg_request_container, view) {

    private val popup = PopupVc(view.context)
    private lateinit var msgRequestAccept: View
    private lateinit var msgRequestReject: View

    /**
     * Called once the container is inflated, so both buttons are looked up and bound only after
     * the first show.
     */
    override fun onViewInflated(view: View) {
        msgRequestAccept = view.findViewById(R.id.msg_request_accept)
        msgRequestReject = view.findViewById(R.id.msg_request_reject)
        msgRequestAccept.onClick { onAcceptClick() }
        msgRequestReject.onClick { handleDeclineClick() }
    }

    private fun onAcceptClick() {
        listener.onStatusChosen(MsgRequestStatus.ACCEPTED)
    }

    // The rejection is reported only through the popup's callback.
    private fun handleDeclineClick() {
        popup.msgRequests.showDeclineSubmit { listener.onStatusChosen(MsgRequestStatus.REJECTED) }
    }

    fun hide() {
        // Skips hiding when the container was never inflated, so calling hide never forces
        // inflation.
        if (isInflated) {
            view.hideView()
        }
    }

    fun dismissPopup() {
        popup.dismissAll()
    }

    fun show() {
        // Inflating first ensures the view and the click bindings exist before the view is made
        // visible.
        inflate()
        view.showView()
    }

    interface StatusListener {
        fun onStatusChosen(status: MsgRequestStatus)
    }
}
