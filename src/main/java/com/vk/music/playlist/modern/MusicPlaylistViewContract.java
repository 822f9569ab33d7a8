/*
 * The playlist screen's view contract: it joins the base view contract, bound to the playlist
 * presenter, with the marker and error contracts.
 */
package com.vk.music.playlist.modern;

import base.mvp.contract.BaseViewContract;

import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import com.vk.music.player.PlayerModel;

import java.util.List;

public interface MusicPlaylistViewContract extends BaseViewContract<MusicPlaylistPresenterContract>, MusicPlaylistBaseContract,
        MusicPlaylistErrorContract {

    /**
     * @param playlist плейлист, информация о котором известна
     */
    void showPlaylist(Playlist playlist, List<MusicTrack> tracks, int flags);

    void showScreen(PlaylistScreenData data, PlayerModel player);

    void showEmpty();

    void hideLoading();

    /**
     * The two booleans decide whether selected tracks or unselected tracks are moved to the top.
     */
    void showTracks(List<MusicTrack> data, boolean selectedToTop, boolean unselectedToTop);

    void addTracks(List<MusicTrack> tracks);

    /**
     * @param track удаленный трек
     */
    void removeTrack(MusicTrack track);
}
