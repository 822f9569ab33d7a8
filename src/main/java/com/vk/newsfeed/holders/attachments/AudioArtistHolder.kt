/*
 * Fills the common row with the artist's name over a fixed attach_artist label; taps do nothing.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AudioArtistAttachment

/** A musician attached to a post (view type 76): the name. */
class AudioArtistHolder(parent: ViewGroup) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        // Without an AudioArtistAttachment that carries an artist, the views stay untouched.
        val artist = (attachment as? AudioArtistAttachment)?.artist ?: return
        title.text = artist.name
        subtitle.setText(R.string.attach_artist)
    }

    override fun onClick(v: View) {}
}
