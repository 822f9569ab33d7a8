/*
 * Extends the ActiveModel lifecycle with track playback, listener registration and queries about a
 * track's playlist and download status. Results reach registered Callback listeners through three
 * events, each carrying the model, the affected track or playlist, an optional API error and a
 * forbidden flag.
 */
package com.vk.music.common;

import android.content.Context;

import androidx.annotation.Nullable;

import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import com.vk.music.stats.MusicStatsRefer;

public interface MusicTrackModel extends ActiveModel {
    void play(MusicTrack track, Context context, MusicPlaybackLaunchContext mplc);
    void playFromPlaylist(MusicTrack track, Playlist playlist, MusicStatsRefer referrer);
    void addListener(Callback listener);
    void removeListener(Callback listener);

    boolean isInPlaylist(MusicTrack track);
    boolean isDownloaded(MusicTrack track);

    MusicTrack getCurrentTrack();

    /**
     * The exception argument may be null in every event, while forbidden is passed as a separate
     * flag alongside it.
     */
    interface Callback {
        void onTrackChanged(MusicTrackModel model, MusicTrack track, @Nullable VKApiExecutionException exception, boolean forbidden);
        void onTrackFailed(MusicTrackModel model, MusicTrack track, @Nullable VKApiExecutionException exception, boolean forbidden);
        void onPlaylistChanged(MusicTrackModel model, Playlist playlist, @Nullable VKApiExecutionException exception, boolean forbidden);
    }

    /**
     * Implements all three events as no-ops, so a listener can subclass it and override only the
     * events it needs.
     */
    class EmptyCallback implements Callback {
        @Override
        public void onTrackChanged(MusicTrackModel model, MusicTrack track, @Nullable VKApiExecutionException exception, boolean forbidden) {

        }

        @Override
        public void onTrackFailed(MusicTrackModel model, MusicTrack track, @Nullable VKApiExecutionException exception, boolean forbidden) {

        }

        @Override
        public void onPlaylistChanged(MusicTrackModel model, Playlist playlist, @Nullable VKApiExecutionException exception, boolean forbidden) {

        }
    }
}
