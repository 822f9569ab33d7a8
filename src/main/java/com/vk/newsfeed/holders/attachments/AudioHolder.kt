/*
 * Fills the common row from the AudioAttachment's track, and on a tap starts that track in a fresh
 * player model as a one-track queue.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.setImageTinted
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AudioAttachment

/** A track attached to a post (view type 6): its title and artist; a tap plays it. */
class AudioHolder(parent: ViewGroup) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        // Non-audio attachments, or an audio attachment without a track, leave the row untouched.
        val track = (attachment as? AudioAttachment)?.musicTrack ?: return
        image.setImageTinted(R.drawable.ic_common_attachment, R.attr.icon_secondary)
        title.text = track.title
        subtitle.text = track.artist
    }

    override fun onClick(v: View) {
        val track = (attachment as? AudioAttachment)?.musicTrack ?: return
        // A new player model is created on each tap. It is given the track both as the one to play
        // and as the whole list, with no launch context.
        Music.Dependencies.playerModelFactory.createPlayerModel()
            .playTrack(track, listOf(track), MusicPlaybackLaunchContext.NONE)
    }
}
