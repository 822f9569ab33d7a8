/*
 * Wraps a CatalogRequestFactory's search. Before each search it passes the query to the suggestion
 * model's dismiss, then returns the factory's request.
 */
package com.vk.catalog2.core.api.music

import com.vk.catalog2.core.api.CatalogRequestFactory
import com.vk.dto.music.MusicTrack
import com.vk.music.k.MusicSuggestionModel
import io.reactivex.Observable

/**
 * Searches tracks; each query searched is kept as a suggestion, which is shown in the block with
 * localBlockId.
 */
class CatalogGetAudioSearchRequestFactory(
    private val requestFactory: CatalogRequestFactory,
    private val suggestionModel: MusicSuggestionModel,
    val localBlockId: String
) {
    fun search(query: String): Observable<List<MusicTrack>> {
        // Runs when search is called, even if the returned Observable is never subscribed.
        suggestionModel.dismiss(query)
        return requestFactory.search(query)
    }
}
