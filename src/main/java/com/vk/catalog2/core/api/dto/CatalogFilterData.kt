package com.vk.catalog2.core.api.dto

/** One filter of a catalog section: its id, its title, and whether it is the one applied. */
class CatalogFilterData(val id: String, val title: String, val selected: Boolean)
