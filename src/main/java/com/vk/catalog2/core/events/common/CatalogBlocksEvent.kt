/*
 * Carries the ids of the changed blocks, wrapped in a Data object.
 */
package com.vk.catalog2.core.events.common

/** Blocks of the screen changed. */
class CatalogBlocksEvent(private val data: Data) : CatalogBusEvent {
    class Data(private val blockIds: List<String>) {
        fun getBlockIds() = blockIds
    }

    fun getData() = data
}
