/*
 * Taps and answers from the pinned-message bar; unpinning first comes unconfirmed from the bar,
 * then either confirmed or cancelled after the question.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_pinned_msg

/** What the pinned-message bar ([DialogPinnedMsgVc]) reports. */
interface DialogPinnedMsgVcCallback {
    /** A tap on the pinned message: open it in the chat. */
    fun onPinnedMsgClick()

    /** The bar's close button. */
    fun onPinnedMsgHideClick()

    /** Unpin: [confirmed] once the user said yes to the question, false from the bar itself. */
    fun onPinnedMsgDetach(confirmed: Boolean)

    fun onPinnedMsgDetachCancel()

    fun onRetryClick()
}
