/*
 * Supplies the catalog core with the owner id, the ref and a request factory, while
 * getCatalogOwnerId turns owner 0 into the signed-in user's id at each call.
 */
package com.vk.music.e

import com.vk.bridges.AuthBridge
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.api.CatalogRequestFactory

/**
 * The music catalog of an owner (the user's own when ownerId is 0), opened from ref, optionally at
 * an artist's section.
 */
class MusicCatalogConfiguration(
    private val ownerId: Int,
    private val ref: String?,
    val sectionArtistId: String?
) : CatalogConfiguration {

    /**
     * Built once from ref when the configuration is made, so every request of this catalog shares
     * it.
     */
    private val requestFactory = CatalogRequestFactory(ref)

    override fun getOwnerId() = ownerId

    override fun getRef() = ref

    override fun getRequestFactory() = requestFactory

    /** Whose tracks the catalog lists. */
    fun getCatalogOwnerId() = if (ownerId != 0) ownerId else AuthBridge.get().getUserId()
}
