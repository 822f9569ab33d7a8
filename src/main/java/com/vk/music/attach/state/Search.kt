/*
 * Holds no fields; only its class and its key constant are used.
 */
package com.vk.music.attach.state

/** Whether the picker's search field is open: its bundle holds [EXPANDED]. */
class Search : SharedState() {
    companion object {
        const val EXPANDED = "Search.expanded"
    }
}
