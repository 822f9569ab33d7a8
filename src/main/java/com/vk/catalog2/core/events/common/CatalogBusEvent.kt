package com.vk.catalog2.core.events.common

/** An event on a catalog screen's bus. */
interface CatalogBusEvent
