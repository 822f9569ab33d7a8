package com.vk.catalog2.core.events.common

/** A command of a catalog screen's block; [blockId] names the block it is about. */
open class CatalogCommand(val blockId: String?) {
    /** Clear the block's items (the recent searches' "Clear"). */
    class Clear(blockId: String?) : CatalogCommand(blockId)
}
