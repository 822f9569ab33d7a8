/*
 * Defines the contract for a music screen model. It adds listener registration, loading and
 * syncing flags, tracks and playlists, player and boom models, and display text to ActiveModel's
 * lifecycle. ModelListener extends the track callback with playlist loaded, added, updated and
 * removed events plus two error paths. EmptyModelListener gives empty bodies for the playlist
 * events and onTracksError, so a subclass overrides only the events it handles. A context is
 * supplied through bindContext, and getSubtitle takes one directly.
 */
package com.vk.music.model;

import android.content.Context;

import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.dto.common.data.UserNotification;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import com.vk.music.common.ActiveModel;
import com.vk.music.common.BoomModel;
import com.vk.music.common.MusicPlaybackLaunchContext;
import com.vk.music.common.MusicTrackModel;
import com.vk.music.player.PlayerModel;

import java.util.List;

public interface MusicModel extends ActiveModel {


    /**
     * Declared abstract, so a subclass must still implement any listener method that neither this
     * class nor EmptyCallback gives a body.
     */
    abstract class EmptyModelListener extends MusicTrackModel.EmptyCallback implements ModelListener {
        @Override
        public void onPlaylistLoaded(MusicModel model, Playlist playlist) {
        }

        @Override
        public void onTracksError(MusicModel model, List<MusicTrack> tracks, VKApiExecutionException error) {
        }

        @Override
        public void onPlaylistAdded(MusicModel model, Playlist playlist) {
        }

        @Override
        public void onPlaylistUpdated(MusicModel model, Playlist playlist, boolean removed) {
        }

        @Override
        public void onPlaylistRemoved(MusicModel model, Playlist playlist) {
        }
    }

    interface ModelListener extends MusicTrackModel.Callback {
        void onPlaylistLoaded(MusicModel model, Playlist playlist);

        /**
         * Unlike onError, this variant also receives the list of tracks the failed request
         * involved.
         */
        void onTracksError(MusicModel model, List<MusicTrack> tracks, VKApiExecutionException error);

        void onError(MusicModel model, VKApiExecutionException error);

        void onPlaylistAdded(MusicModel model, Playlist playlist);

        void onPlaylistUpdated(MusicModel model, Playlist playlist, boolean removed);

        void onPlaylistRemoved(MusicModel model, Playlist playlist);
    }

    void reset();

    MusicPlaybackLaunchContext getLaunchContext();

    void bindContext(Context context);

    void addListener(ModelListener l);

    void removeListener(ModelListener l);

    boolean isLoading();

    boolean isSyncing();

    String getIcon();

    boolean hasIcon();

    int getCount();

    List<MusicTrack> getTracks();

    Playlist updatePlaylist(Playlist playlist);

    List<Playlist> getPlaylists();

    BoomModel getBoomModel();

    PlayerModel getPlayerModel();

    boolean isOffline();

    void refresh();

    String getTitle();

    String getSubtitle(Context context);

    String getName();

    boolean isShuffled();

    void clearQueue();

    List<UserNotification> getNotifications();
}
