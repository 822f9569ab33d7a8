/*
 * Declares operations to start playback, play a track and open the player, each tagged with a From
 * value naming where the request came from.
 */
package com.vk.music.common;

import android.content.Context;

import com.vk.dto.music.MusicTrack;

public interface BoomModel {
    void startPlayback(Context context, int userId, int audioId, String hash, From from, MusicPlaybackLaunchContext mplc);
    void play(Context context, MusicTrack track, From from, MusicPlaybackLaunchContext mplc);
    void openPlayer(Context context, From from);
    boolean isPlaying();

    enum Action {
        PLAY, DOWNLOAD
    }

    /**
     * Each constant is built with a track token, then a playlist token; PLAYER sets only the first
     * to a non-empty value, PLAYLIST_SCREEN and MENU set the second, and CACHE and SUBSCRIPTION
     * set neither.
     */
    enum From {
        PLAYER("yfh184", ""),
        MENU("nuc2i7", "ckozj9"),
        CACHE("", ""),
        SUBSCRIPTION("", ""),
        PLAYLIST_SCREEN("", "c8l5w3");

        private final String trackToken;
        private final String playlistToken;

        From(String trackToken, String playlistToken) {
            this.trackToken = trackToken;
            this.playlistToken = playlistToken;
        }

        public final String getPlaylistToken() {
            return playlistToken;
        }

        public final String getTrackToken() {
            return trackToken;
        }
    }
}
