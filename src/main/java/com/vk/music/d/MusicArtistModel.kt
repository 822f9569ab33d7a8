/*
 * Declares the two artist actions, follow and unfollow, each taking the artist and the launch
 * context the action came from and answering with an Observable of Boolean.
 */
package com.vk.music.d

import com.vk.dto.music.Artist
import com.vk.music.common.MusicPlaybackLaunchContext
import io.reactivex.Observable

/** Following an artist: the server's answer, and the artist's flag set on success. */
interface MusicArtistModel {
    fun followArtist(artist: Artist, context: MusicPlaybackLaunchContext): Observable<Boolean>

    fun unfollowArtist(artist: Artist, context: MusicPlaybackLaunchContext): Observable<Boolean>
}
