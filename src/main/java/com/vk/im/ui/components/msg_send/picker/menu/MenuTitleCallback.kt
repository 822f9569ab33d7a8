/*
 * Implementers may ignore the search button; by default it does nothing.
 */
package com.vk.im.ui.components.msg_send.picker.menu

/** The title row's search button. */
interface MenuTitleCallback {
    fun onSearchRequested() {}
}
