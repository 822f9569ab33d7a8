/*
 * Makes the track requests of a music catalog screen: an owner's tracks, and a search by query.
 */
package com.vk.catalog2.core.api

import com.vk.api.audio.AudioGet
import com.vk.api.audio.AudioSearch
import com.vk.dto.music.MusicTrack
import io.reactivex.Observable

/** The server requests of a music catalog: an owner's tracks and the track search. */
open class CatalogRequestFactory(private val ref: String?) {

    /**
     * Both requests pass the fixed arguments 0 and 100, so repeated calls repeat the same request.
     */
    open fun loadTracks(ownerId: Int): Observable<List<MusicTrack>> = AudioGet(ownerId, 0, 100).toUiObservable()

    open fun search(query: String): Observable<List<MusicTrack>> = AudioSearch(query, 0, 100).toUiObservable()
}
