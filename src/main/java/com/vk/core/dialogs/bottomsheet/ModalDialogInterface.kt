/*
 * Callbacks a modal bottom sheet reports through: shown, dismissed, hidden, cancelled, an item
 * clicked or selected.
 */
package com.vk.core.dialogs.bottomsheet

/** The listeners a [ModalBottomSheet] calls. */
interface ModalDialogInterface {

    fun interface OnShowListener {
        fun onShow(sheet: ModalBottomSheet)
    }

    /** The sheet was closed, by any way. */
    interface OnSheetDismissListener {
        fun onDismiss(sheet: ModalBottomSheet)
    }

    interface OnSheetHiddenListener {
        fun onSheetHidden(modalBottomSheet: ModalBottomSheet)
    }

    /** The user closed the sheet without a choice (back, a tap outside, swiped down). */
    interface OnCancelListener {
        fun onCancel() {}

        /**
         * Forwards to the no-argument overload, which does nothing by default, so overriding
         * either one of the two is enough.
         */
        fun onCancel(dialog: ModalBottomSheet) = onCancel()
    }

    interface OnClickListener {
        fun onClick(i: Int)
    }

    interface OnSelectListener {
        fun onSelected(which: Int)
    }
}
