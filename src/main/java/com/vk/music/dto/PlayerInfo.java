/*
 * A plain mutable holder whose public fields start as idle, no track, no launch context and an
 * empty queue, so only trackInfo can be null.
 */
package com.vk.music.dto;

import androidx.annotation.Nullable;

import com.vk.music.common.MusicPlaybackLaunchContext;
import com.vk.music.player.PlayState;
import com.vk.music.player.PlayerTrack;
import com.vk.music.player.TrackInfo;

import java.util.Collections;
import java.util.List;

/** What the full-screen player shows, shared by its pages: the play state, the track, where it was started and the queue. */
public class PlayerInfo {
    public PlayState playState = PlayState.IDLE;

    @Nullable
    public TrackInfo trackInfo;

    public MusicPlaybackLaunchContext launchContext = MusicPlaybackLaunchContext.NONE;

    /**
     * The default is the shared immutable empty list, so assign a new list rather than adding to
     * this one.
     */
    public List<PlayerTrack> queue = Collections.emptyList();
}
