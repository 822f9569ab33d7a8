/*
 * The screen-level contract for a podcast episode list: it exposes the track model, the player
 * model and the launch context, along with a sort order and a position that can be changed.
 */
package com.vk.music.podcasts.list;

import base.mvp.contract.BaseScreenContract;

import com.vk.core.fragments.FragmentImpl;
import com.vk.dto.music.MusicTrack;
import com.vk.music.common.MusicPlaybackLaunchContext;
import com.vk.music.common.MusicTrackModel;
import com.vk.music.player.PlayerModel;

public interface PodcastEpisodesListScreenContract extends BaseScreenContract {

    MusicTrackModel getTrackModel();

    String getOrder();

    void setOrder(String order);

    PlayerModel getPlayerModel();

    /**
     * Playback is given the hosting fragment along with the track.
     */
    void playTrack(MusicTrack track, FragmentImpl fragment);

    int getPosition();

    MusicPlaybackLaunchContext getLaunchContext();

    void setPosition(int position);
}
