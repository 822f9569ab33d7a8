package com.vk.catalog2.core.api.dto

import com.vk.catalog2.core.blocks.UIBlockList

/** One catalog screen as the server gives it: its title and its blocks in order. */
class CatalogCatalog(val title: String?, val blocks: List<UIBlockList>)
