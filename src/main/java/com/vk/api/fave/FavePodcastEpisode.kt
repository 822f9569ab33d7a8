/*
 * Lets screens register as listeners and toggle a podcast episode's fave state. Controller picks
 * the add or the remove method from the episode's current flag, sends it through Request, and
 * after a successful call tells every listener the new state.
 */
package com.vk.api.fave

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import io.reactivex.Observable
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/** Told when a podcast episode is saved to or removed from the user's faves, wherever that was done. */
interface FavePodcastEpisode {

    fun setEpisodeFaved(ownerId: Int, episodeId: Int, isFav: Boolean)

    /** Saves or removes an episode (fave.addPodcastEpisode / fave.removePodcastEpisode) and tells the listeners. */
    object Controller {
        // A copy-on-write list lets listeners be added or removed while toggle iterates over it,
        // and addIfAbsent keeps at most one entry per listener.
        private val listeners = CopyOnWriteArrayList<FavePodcastEpisode>()

        @JvmStatic
        fun addListener(listener: FavePodcastEpisode) {
            listeners.addIfAbsent(listener)
        }

        @JvmStatic
        fun removeListener(listener: FavePodcastEpisode) {
            listeners.remove(listener)
        }

        /** Saves the episode when it is not saved, else removes it; gives the new state once the server took it. */
        @JvmStatic
        fun toggle(track: MusicTrack): Observable<Boolean> {
            // An episode that is null, or whose favorite flag is not true, counts as not saved, so
            // toggling saves it. Listeners run on the main thread after the server answered, and
            // only on success.
            val fave = track.episode?.isFavorite != true
            return Request(if (fave) "fave.addPodcastEpisode" else "fave.removePodcastEpisode", track)
                .toUiObservable()
                .map { fave }
                .doOnNext { isFav -> listeners.forEach { it.setEpisodeFaved(track.ownerId, track.id, isFav) } }
        }
    }

}

private class Request(method: String, track: MusicTrack) : ApiRequest<Boolean>(method) {
    init {
        param("owner_id", track.ownerId)
        param("id", track.id)
    }

    /**
     * An answer without a response integer reads as 0, which gives false.
     */
    override fun parse(response: JSONObject) = response.optInt("response") == 1
}
