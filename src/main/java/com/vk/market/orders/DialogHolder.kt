package com.vk.market.orders

import com.vk.core.dialogs.bottomsheet.ModalBottomSheet

// Holds the shown sheet so that item and action clicks can dismiss it.
internal class DialogHolder {
    /**
     * Must be set before dismissDialog runs, or lateinit access throws.
     */
    lateinit var dialog: ModalBottomSheet

    fun dismissDialog() {
        dialog.dismiss()
    }
}
