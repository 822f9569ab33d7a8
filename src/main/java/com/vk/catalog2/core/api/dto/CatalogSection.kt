package com.vk.catalog2.core.api.dto

import com.vk.catalog2.core.blocks.UIBlockList

/** One page of a catalog section: its blocks, and where its next page starts (null: none). */
class CatalogSection(val id: String, val title: String?, val blocks: List<UIBlockList>, val nextFrom: String?)
