/*
 * Contract for per-track actions: adding to or removing from a playlist, and adding, saving,
 * deleting or restoring a track. Each of these returns an Observable of its result. Alongside them
 * sit synchronous boolean checks on what a track allows and what state it is in. Most of the
 * changing calls also take a playback launch context; removeFromPlaylist and restoreTrack do not.
 */
package com.vk.music.l;

import com.vk.api.audio.AudioAddToPlaylist;
import com.vk.api.audio.AudioRemoveFromPlaylist;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import com.vk.music.common.MusicPlaybackLaunchContext;

import io.reactivex.Observable;

public interface ModernMusicTrackModel {
    Observable<AudioRemoveFromPlaylist.Result> removeFromPlaylist(MusicTrack musicTrack, Playlist playlist);

    Observable<AudioAddToPlaylist.Result> addToPlaylist(MusicTrack musicTrack, Playlist playlist, MusicPlaybackLaunchContext musicPlaybackLaunchContext);

    Observable<Boolean> addTrack(MusicTrack musicTrack, MusicPlaybackLaunchContext musicPlaybackLaunchContext);

    Observable<Boolean> deleteTrack(MusicTrack musicTrack, MusicPlaybackLaunchContext musicPlaybackLaunchContext);

    boolean canAddTrack(MusicTrack musicTrack);

    /**
     * Unlike addTrack and deleteTrack, which emit a Boolean, saveTrack emits an Integer.
     */
    Observable<Integer> saveTrack(MusicTrack musicTrack, MusicPlaybackLaunchContext musicPlaybackLaunchContext);

    boolean canDeleteTrack(MusicTrack musicTrack);

    Observable<Boolean> restoreTrack(MusicTrack musicTrack);

    boolean canDownloadTrack(MusicTrack musicTrack);

    boolean canShareTrack(MusicTrack musicTrack);

    boolean isCurrentTrack(MusicTrack musicTrack);

    boolean isTrackDeleted(MusicTrack musicTrack);
}
