/*
 * Supplies the paged list with the given owner's tracks, asking audio.get for each page at the
 * offset and count the base class passes.
 */
package com.vk.music.attach.loader

import com.vk.api.audio.AudioGet
import com.vk.dto.music.MusicTrack
import io.reactivex.Observable

/** The tracks of the user's music ([ownerId]), page by page (audio.get). */
class MusicLoader(private val ownerId: Int) : AttachListLoader<MusicTrack>() {
    override fun request(offset: Int, count: Int): Observable<List<MusicTrack>> =
        AudioGet(ownerId, offset, count).toObservable()
}
