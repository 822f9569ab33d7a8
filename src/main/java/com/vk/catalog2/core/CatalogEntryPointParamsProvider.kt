package com.vk.catalog2.core

/** What is handed the params of the catalog screen it shows, once the screen has them. */
interface CatalogEntryPointParamsProvider
