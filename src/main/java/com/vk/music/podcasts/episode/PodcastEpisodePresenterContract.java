package com.vk.music.podcasts.episode;

import androidx.annotation.Nullable;

import base.mvp.contract.BaseScreenContract;

import com.vk.core.fragments.FragmentImpl;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.podcast.PodcastPage;
import com.vk.music.common.MusicPlaybackLaunchContext;
import com.vk.music.player.PlayerModel;

import java.util.List;

/** The presenter of an episode's screen: loads its page, plays, saves to faves, opens the other episodes. */
public interface PodcastEpisodePresenterContract extends BaseScreenContract {

    /** The episode to show; the page loads once the screen starts. */
    void load(int ownerId, int episodeId);

    /** Plays the track with the queue; the source type (16 a row, 32 its button, 64 the header) names where it was started. */
    void playTrackFrom(MusicTrack track, List<MusicTrack> queue, int sourceType);

    @Nullable
    PodcastPage getPodcastPage();

    void toggleFave(MusicTrack track);

    MusicPlaybackLaunchContext getLaunchContext();

    /** Opens the tapped episode's screen. */
    void onTrackClick(MusicTrack track, FragmentImpl fragment);

    PlayerModel getPlayerModel();

    /** Stops what the presenter runs for the screen's view. */
    void release();
}
