package com.vk.music.playlist;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.api.base.ApiRequest;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import com.vk.dto.music.PlaylistOwner;
import com.vk.music.common.ActiveModel;

import java.util.List;

/**
 * Модель плейлистов
 */
public interface PlaylistsModel extends ActiveModel {
    /**
     * Boxed sentinel for an absent id; compare with equals, since Long identity is not guaranteed
     * outside the small cache range.
     */
    Long INVALID_ID = -1L;

    /** The id no playlist has: the player plays none of the list's playlists. */
    long UNKNOWN_FROM_PLAYLIST_PID = Long.MIN_VALUE;

    void refresh();

    void reload();

    void release();

    @Nullable
    String getSearchQuery();

    /**
     * May return INVALID_ID rather than null when no owner id is set.
     */
    Long getOwnerId();

    @Nullable
    PlaylistOwner getOwner();

    boolean isAllLoaded();

    /** Whether the list's filter may be changed now (not picking, not loading). */
    boolean isFiltersEnabled();

    /** Whether a playlist is being picked (for tracks to go to) rather than opened. */
    boolean isSelectionMode();

    boolean isRefreshing();

    /**
     * @return список плейлистов или {@code NULL}, если он ещё не был загружен
     */
    @Nullable
    List<Playlist> getPlaylists();

    /**
     * @return список треков или {@code NULL}, если он ещё не был загружен
     */
    @Nullable
    List<MusicTrack> getTracks();

    /**
     * @return {@code TRUE}, если список загружается
     */
    boolean isLoading();

    /**
     * @return {@code TRUE}, если список был уже загружен
     */
    boolean isLoaded();

    boolean isSearching();

    /**
     * @return количество плейлистов
     */
    int getCount();

    /**
     * @param position текущая позиция
     */
    void setPosition(int position);

    String getTitle(Context context);

    void addListener(@NonNull Listener listener);

    void removeListener(@NonNull Listener listener);

    /**
     * Builds the request for one page of playlists; the model supplies the id, offset and count,
     * so paging stays with the model.
     */
    interface RequestFactory<T> {
        ApiRequest<T> createRequest(PlaylistsModel model, String nextFrom, int count, int filter);
    }

    /**
     * Every callback passes the model that raised it, so one listener can serve several models.
     */
    interface Listener {
        /**
         * Вызывается при старте загрузки плейлистов
         *
         * @param from источник
         */
        void onStart(@NonNull PlaylistsModel from);

        void onPlaylistAdded(@NonNull PlaylistsModel from, @NonNull Playlist playlist);

        void onPlaylistRemoved(@NonNull PlaylistsModel from, @NonNull Playlist playlist);

        /**
         * The deleted flag separates a removal reported as a change from an ordinary edit.
         */
        void onPlaylistChanged(@NonNull PlaylistsModel from, @NonNull Playlist playlist, boolean deleted);

        void onPlaylistsLoaded(@NonNull PlaylistsModel from, @NonNull List<Playlist> list);

        void onPlaylistLoaded(@NonNull PlaylistsModel from, @NonNull Playlist playlist);

        /**
         * onFailure and onError both carry the same exception type, so the two paths are told
         * apart only by which callback fires.
         */
        void onFailure(@NonNull PlaylistsModel from, @NonNull VKApiExecutionException exception);

        void onError(@NonNull PlaylistsModel from, @NonNull VKApiExecutionException exception);

        void onPlaylistDeleted(@NonNull PlaylistsModel from, @NonNull Playlist playlist);
    }
}
