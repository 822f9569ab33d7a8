/*
 * Binds one plain track row: thumbnail, title with subtitle, artist, duration with its icons, and
 * a dimmed look for restricted tracks. Every view except the title is looked up as nullable, so
 * layouts lacking them still bind. Each bind sets every field again, because a reused row would
 * otherwise keep the previous track's values.
 */
package com.vk.music.ui.track.b

import com.vk.core.utils.MediaFormatter
import com.vk.dto.music.MusicTrack
import com.vk.music.R
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.common.formatting.DurationFormatter
import com.vk.music.ui.common.formatting.MusicTrackFormatter
import com.vk.music.view.ThumbsImageView
import android.view.View
import android.widget.TextView

class MusicCommonTrackHolder(view: View) : MusicViewHolder<MusicTrack>(view) {
    private val thumbnail: ThumbsImageView? = view.findViewById(R.id.audio_image)
    private val titleView: TextView = view.findViewById(R.id.audio_title)
    private val artistView: TextView? = view.findViewById(R.id.audio_artist)
    private val durationView: TextView? = view.findViewById(R.id.audio_duration)
    private val menuView: View? = view.findViewById(R.id.audio_menu)

    override fun onBind(track: MusicTrack) {
        thumbnail?.setThumb(track.thumb)
        // Only podcast rows get the podcast placeholder for a missing thumb; other rows have none,
        // so a reused row drops it.
        if (track.isPodcast) {
            thumbnail?.setEmptyPlaceholder(R.drawable.ic_podcast_24)
        } else {
            thumbnail?.setPlaceholderImage(null)
        }

        titleView.text = MediaFormatter.formatTitleWithSubtitle(
            titleView.context,
            track.title,
            track.subtitle,
            R.attr.text_secondary
        )
        artistView?.text = MusicTrackFormatter.formatArtist(track)
        durationView?.apply {
            // The visible text is clock form, while screen readers get the spelled-out hours,
            // minutes and seconds built from the same duration.
            text = DurationFormatter.formatClock(track.duration.toLong())
            contentDescription = DurationFormatter.formatHoursMinutesSeconds(context, track.duration.toLong())
            MusicTrackFormatter.applyIcons(
                view = this,
                track = track,
                icon = R.attr.icon_tertiary
            )
        }

        // Restricted tracks draw title, artist and thumbnail at half opacity; the duration view is
        // disabled instead of faded, and unrestricted tracks reset all of these so a reused row is
        // not left dim.
        val alpha = if (track.isRestricted) 0.5f else 1f
        titleView.alpha = alpha
        artistView?.alpha = alpha
        durationView?.isEnabled = !track.isRestricted
        thumbnail?.alpha = alpha
        // The talkback label for the menu is set on each bind, whatever the track.
        menuView?.contentDescription = itemView.context.getString(R.string.music_talkback_more)
    }
}
