/*
 * Defines the callbacks a player sends to observers. They cover preparation, end of playback,
 * errors, volume, progress, play state, mode, track, title, queue and playlist changes. Observers
 * register through PlayerModel.addListener or addListenerAndNotify. EmptyPlayerListener gives a
 * no-op base so an observer overrides only the events it handles.
 */
package com.vk.music.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface PlayerListener {

    void onPrepared();

    void onPlayEnd();

    void onError();

    void onVolumeChanged(@NonNull float volume);

    /**
     * Progress carries two values: the buffered amount as an int named percentsBuf and the current
     * position as a long.
     */
    void onProgressChanged(int percentsBuf, long current);

    /**
     * Play state and track info arrive together, so a listener can update both from one event.
     */
    void onPlayStateChanged(PlayState playState, TrackInfo trackInfo);

    void onModeChanged(@NonNull PlayerMode mode);

    void onTrackChanged(TrackInfo trackInfo);

    void onTrackPrepared(TrackInfo trackInfo);

    void onTitleChanged(@Nullable String title);

    /**
     * The whole queue arrives as PlayerTrack entries, the same type that PlayerModel.getQueue
     * returns.
     */
    void onQueueChanged(List<PlayerTrack> playerTracks);

    void onPlaylistUpdated();

    /**
     * Every method here has an empty body, so extending this class and overriding one method
     * yields a complete listener.
     */
    class EmptyPlayerListener implements PlayerListener {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onPlayEnd() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onVolumeChanged(@NonNull float volume) {

        }

        @Override
        public void onProgressChanged(int percentsBuf, long current) {
        }

        @Override
        public void onPlayStateChanged(PlayState playState, TrackInfo trackInfo) {
        }

        @Override
        public void onModeChanged(@NonNull PlayerMode mode) {
        }

        @Override
        public void onTrackChanged(TrackInfo trackInfo) {
        }

        @Override
        public void onTrackPrepared(TrackInfo trackInfo) {
        }

        @Override
        public void onTitleChanged(String title) {

        }

        @Override
        public void onQueueChanged(List<PlayerTrack> playerTracks) {

        }

        @Override
        public void onPlaylistUpdated() {

        }
    }
}
