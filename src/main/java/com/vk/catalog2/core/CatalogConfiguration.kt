/*
 * Declares the three values a catalog screen reads: the owner id, the ref and the request factory.
 */
package com.vk.catalog2.core

import com.vk.catalog2.core.api.CatalogRequestFactory

/** What a catalog screen shows: whose catalog, opened from where, and the requests that load it. */
interface CatalogConfiguration {
    fun getOwnerId(): Int

    fun getRef(): String?

    fun getRequestFactory(): CatalogRequestFactory
}
