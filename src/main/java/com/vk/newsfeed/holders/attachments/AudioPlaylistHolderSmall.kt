package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.stats.MusicStatsTracker

/** A playlist attached to a comment or a repost (view type 80): the playlist row, small. */
class AudioPlaylistHolderSmall(
    parent: ViewGroup,
    playerModel: PlayerModel,
    statsTracker: MusicStatsTracker,
    playlistModel: ModernPlaylistModel
) : AudioPlaylistHolder(parent, playerModel, statsTracker, playlistModel)
