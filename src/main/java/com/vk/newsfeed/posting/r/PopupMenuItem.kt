package com.vk.newsfeed.posting.r

/**
 * Popup menu item
 */
class PopupMenuItem(val id: Int, val title: String, enabled: Boolean = true) {
    /**
     * Item enabled
     */
    var enabled = enabled
}
