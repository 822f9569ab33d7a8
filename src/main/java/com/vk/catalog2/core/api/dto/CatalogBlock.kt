package com.vk.catalog2.core.api.dto

import com.vk.catalog2.core.blocks.UIBlockList

/** One page of a catalog block's items, and where its next page starts (null: none). */
class CatalogBlock(val block: UIBlockList, val nextFrom: String?)
