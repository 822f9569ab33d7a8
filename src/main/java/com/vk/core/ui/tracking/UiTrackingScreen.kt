/*
 * Holds the statistics item of the current screen. Only setItem writes it, and only with non-null
 * values.
 */
package com.vk.core.ui.tracking

import com.vk.stat.scheme.SchemeStat

/** The screen that statistics events are reported from, with the item it shows. */
class UiTrackingScreen {
    var item: SchemeStat.EventItem? = null
        private set

    fun setItem(item: SchemeStat.EventItem) {
        this.item = item
    }
}
