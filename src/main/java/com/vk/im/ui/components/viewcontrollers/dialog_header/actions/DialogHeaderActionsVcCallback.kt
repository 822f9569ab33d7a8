/*
 * Actions of the selected-messages toolbar; delete and mark-as-spam each end in either a confirmed
 * call or its matching cancel.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.actions

/** What the header's toolbar over selected messages reports to its component. */
interface DialogHeaderActionsVcCallback {
    /** The toolbar's close: the selection ends. */
    fun onClose()

    fun onReply()

    fun onForward()

    fun onCopy()

    /** Delete, confirmed; [forAll] when for every member too. */
    fun onDelete(forAll: Boolean)

    /**
     * The delete question was dismissed.
     */
    fun onDeleteCancel()

    /** Mark as spam, confirmed. */
    fun onMarkAsSpam()

    fun onMarkAsSpamCancel()
}
