/*
 * Follows or unfollows an artist for the current user through the matching audio request, and on
 * each result emitted it updates the Artist's followed flag and posts an ArtistFollowEvent through
 * Music. Errors are logged in doOnError and still reach the subscriber. Both methods work the same
 * way and differ only in the request type and the flag value.
 */
package com.vk.music.d

import com.vk.api.audio.AudioFollowArtist
import com.vk.api.audio.AudioUnFollowArtist
import com.vk.bridges.AuthBridge
import com.vk.dto.music.Artist
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.events.ArtistFollowEvent
import com.vk.music.logger.MusicLogger
import io.reactivex.Observable

class MusicArtistModelImpl : MusicArtistModel {

    override fun followArtist(artist: Artist, context: MusicPlaybackLaunchContext): Observable<Boolean> {
        // The request takes the artist id, the signed-in user's id from AuthBridge, and the source
        // of the playback launch context.
        return AudioFollowArtist(artist.id, AuthBridge.get().getUserId(), context.source)
                .toObservable()
                .doOnNext {
                    MusicLogger.debug("AudioFollowArtist", it)
                    // This changes the passed Artist instance in place, so any other code holding
                    // the same object sees the new followed state.
                    artist.setFollowed(true)
                    Music.post(ArtistFollowEvent(artist, true))
                }
                .doOnError { MusicLogger.logError(it) }
    }

    /**
     * This mirrors followArtist: it uses the unfollow request and sets the followed flag to false
     * in both the artist and the posted event.
     */
    override fun unfollowArtist(artist: Artist, context: MusicPlaybackLaunchContext): Observable<Boolean> {
        return AudioUnFollowArtist(artist.id, AuthBridge.get().getUserId(), context.source)
                .toObservable()
                .doOnNext {
                    MusicLogger.debug("AudioUnFollowArtist", it)
                    artist.setFollowed(false)
                    Music.post(ArtistFollowEvent(artist, false))
                }
                .doOnError { MusicLogger.logError(it) }
    }
}
