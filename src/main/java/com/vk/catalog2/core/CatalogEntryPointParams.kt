package com.vk.catalog2.core

import com.vk.catalog2.core.events.CatalogEventsBus

/** What the view holders of one catalog screen share: its events bus. */
class CatalogEntryPointParams(private val eventsBus: CatalogEventsBus) {
    fun eventsBus() = eventsBus
}
