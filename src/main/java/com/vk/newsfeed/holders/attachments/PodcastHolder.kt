/*
 * Shows a podcast episode's title and artist in the common row, and on a tap starts that episode
 * in the list's shared player model.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayerModel
import com.vtosters.lite.attachments.PodcastAttachment

/** A podcast episode attached to a post (view type 70); a tap plays it through the list's player model. */
class PodcastHolder(parent: ViewGroup, private val playerModel: PlayerModel) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        val track = (attachment as? PodcastAttachment)?.track ?: return
        title.text = track.title
        subtitle.text = track.artist
    }

    override fun onClick(v: View) {
        val track = (attachment as? PodcastAttachment)?.track ?: return
        // The second argument is a one-item list that holds only this episode. Both bind and the
        // tap return early when the attachment is not a podcast.
        playerModel.playTrack(track, listOf(track), MusicPlaybackLaunchContext.NONE)
    }
}
