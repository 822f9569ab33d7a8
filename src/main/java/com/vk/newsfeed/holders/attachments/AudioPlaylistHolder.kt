/*
 * Shows the playlist's title over a fixed attach_playlist label and opens the playlist's own
 * fragment on a tap. The player, stats and playlist models are only stored here, protected for
 * subclasses; bind and onClick do not use them.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.playlist.modern.MusicPlaylistFragment
import com.vk.music.stats.MusicStatsTracker
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AudioPlaylistAttachment

/**
 * A playlist attached to a post (view type 45; 80 the small row): its title and owner; a tap opens
 * the playlist's page. The list's player and playlist models are shared by its audio rows.
 */
open class AudioPlaylistHolder(
    parent: ViewGroup,
    protected val playerModel: PlayerModel,
    protected val statsTracker: MusicStatsTracker,
    protected val playlistModel: ModernPlaylistModel
) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        // Nothing is set unless the attachment is a playlist one that carries a playlist.
        val playlist = (attachment as? AudioPlaylistAttachment)?.playlist ?: return
        title.text = playlist.title
        subtitle.setText(R.string.attach_playlist)
    }

    override fun onClick(v: View) {
        val playlist = (attachment as? AudioPlaylistAttachment)?.playlist ?: return
        // The fragment builder gets the playlist alone and opens from the tapped view's context.
        MusicPlaylistFragment.MusicPlaylistBuilder(playlist).open(v.context)
    }
}
