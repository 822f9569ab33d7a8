package com.vk.catalog2.core.blocks

/** One block of a catalog screen. */
open class UIBlock(val blockId: String)
