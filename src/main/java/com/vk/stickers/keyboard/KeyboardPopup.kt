package com.vk.stickers.keyboard

/** The stickers keyboard shown in place of the system keyboard under a text field. */
class KeyboardPopup {

    /** The field the keyboard serves: told when the keyboard closes. */
    interface Listener {
        fun onPopupClosed()
    }
}
