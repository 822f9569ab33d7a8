package com.vk.catalog2.core.holders.common

/** A catalog view holder of a list that loads page by page as it scrolls. */
interface CatalogPaginatedListViewHolder : CatalogViewHolder
