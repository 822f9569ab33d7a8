/*
 * Declares what a model for editing one playlist must provide: it keeps the playlist's title,
 * description and tracks, and it can save or discard those edits. Callers read state through the
 * getters and change it through the setters and the track methods. They learn how loading and
 * saving went through Listener callbacks, each of which receives the model itself as its source.
 * Tracks can be read as a collection, a nullable list or a count, so a caller must handle the
 * nullable list.
 */
package com.vk.music.playlist.h;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import com.vk.dto.music.Thumb;
import com.vk.music.common.ActiveModel;
import com.vk.music.player.PlayerModel;

import java.util.Collection;
import java.util.List;

public interface EditPlaylistModel extends ActiveModel {
    void reload();

    void save();

    void discardChanges();

    boolean containsTrack(@NonNull MusicTrack track);

    @NonNull
    Collection<MusicTrack> getTracks();

    @NonNull
    Collection<MusicTrack> getSelectedTracks();

    int getTrackCount();

    @NonNull
    String getTitle();

    void setTitle(@NonNull String title);

    @NonNull
    String getDescription();

    void setDescription(@NonNull String description);

    void setTracks(@NonNull List<MusicTrack> tracks);

    void addTrack(@NonNull MusicTrack track);

    void removeTrack(@NonNull MusicTrack track);

    @Nullable
    Playlist getPlaylist();

    /**
     * hasChanges takes no arguments, while isChanged is given the title and description to check.
     */
    boolean hasChanges();

    boolean isChanged(String title, String description);

    @Nullable
    List<MusicTrack> getTrackList();

    @Nullable
    Thumb getThumb();

    boolean isLoading();

    PlayerModel getPlayerModel();

    /**
     * Moves a track by position; the first int is where it comes from and the second is where it
     * goes.
     */
    void moveTrack(int from, int to);

    void addListener(@NonNull Listener listener);

    void removeListener(@NonNull Listener listener);

    interface Listener {
        void onPlaylistLoaded(@NonNull EditPlaylistModel from, @NonNull Playlist playlist);

        void onTracksLoaded(@NonNull EditPlaylistModel from, @NonNull List<MusicTrack> tracks);

        /**
         * This is the only callback whose tracks and exception may both be null, so a listener
         * must check which one it received; save failures also have their own onSaveError.
         */
        void onTracksSaved(@NonNull EditPlaylistModel from, @Nullable List<MusicTrack> tracks, @Nullable VKApiExecutionException exception);

        void onLoadError(@NonNull EditPlaylistModel from, @NonNull VKApiExecutionException exception);

        void onSaveError(@NonNull EditPlaylistModel from, @NonNull VKApiExecutionException exception);
    }
}
