/*
 * Shows audio attachments in an attachment-history list. The delegate claims every
 * AudioAttachListItem and inflates a row, and each holder fills in the title, artist and duration.
 * It also shows a play or pause indicator that depends on the item's state, and it dims the row
 * when the track is restricted. Clicks go through the delegate's shared callback field, which is
 * read at click time, so a callback set after binding still applies; while it is null, clicks do
 * nothing. Each holder builds its playing drawable once, and each bind only switches the icon's
 * visibility and activated flag.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.drawable.PlayingDrawable
import com.vk.core.util.DurationFormatter
import com.vk.extensions.inflate
import com.vk.extensions.setOnClick
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioAttachListItem
import com.vk.im.ui.formatters.AttachContentFormatter
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class AudioAttachViewTypeDelegate : ViewTypeDelegate<AudioAttachListItem>() {

    var callback: AudioAttachCallback? = null

    override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<AudioAttachListItem> {
        return AudioAttachViewHolder(parent.inflate(R.layout.vkim_history_attach_audio))
    }

    override fun isForItem(item: ListItem): Boolean {
        return item is AudioAttachListItem
    }

    inner class AudioAttachViewHolder(view: View) : ListItemViewHolder<AudioAttachListItem>(view) {
        private val rootView = view
        private val playIcon = view.findViewById<ImageView>(R.id.vkim_audio_play_icon)
        private val title = view.findViewById<TextView>(R.id.vkim_title)
        private val artist = view.findViewById<TextView>(R.id.vkim_artist)
        private val duration = view.findViewById<TextView>(R.id.vkim_duration)
        private val options = view.findViewById<View>(R.id.options)

        /**
         * Only these four views are dimmed for restricted tracks, so the options button always
         * stays fully opaque and usable.
         */
        private val dimmableViews = listOf<View>(playIcon, title, artist, duration)

        private val durationFormatter = DurationFormatter(view.context)

        init {
            // The drawable is built once per holder from resource ids, and bind never replaces it;
            // it shows playing versus paused only through isActivated.
            val playingDrawableBuilder = PlayingDrawable.ResourceBuilder(itemView.context).apply {
                setRectCount(R.integer.vkim_playing_drawable_rect_count)
                setRectWidth(R.dimen.vkim_playing_drawable_rect_width)
                setRectHeight(R.dimen.vkim_playing_drawable_rect_height)
                setRectMinHeight(R.dimen.vkim_playing_drawable_rect_min_height)
                setColor(R.color.vkim_playing_drawable_rect)
                setGap(R.dimen.vkim_playing_drawable_rect_gap)
            }
            playIcon.setImageDrawable(playingDrawableBuilder.build())
        }

        override fun bind(item: AudioAttachListItem) {
            val audio = item.attachAudio
            // The formatter receives the whole attach, while the artist text is shown as it is.
            title.text = AttachContentFormatter.formatTitle(item.attachAudio)
            artist.text = audio.artist
            duration.text = durationFormatter.format(audio.durationSeconds)
            // This gives screen readers a spoken form of the duration rather than the compact
            // visible text.
            duration.contentDescription = durationFormatter.formatContentDescription(audio.durationSeconds)
            // Status icon
            when (item.state) {
                // Holders are recycled, so a state outside these three keeps whatever visibility
                // and activation the previously bound item left on this holder.
                AudioAttachListItem.State.EMPTY -> {
                    playIcon.visibility = View.GONE
                }
                AudioAttachListItem.State.PLAYING -> {
                    playIcon.visibility = View.VISIBLE
                    playIcon.isActivated = true
                }
                AudioAttachListItem.State.PAUSED -> {
                    playIcon.visibility = View.VISIBLE
                    playIcon.isActivated = false
                }
                else -> {
                    // Other states leave the icon unchanged
                }
            }

            // A new listener is set on every bind, so it always carries the item currently shown
            // in the row.
            rootView.setOnClick {
                callback?.onPlayClick(item)
            }
            // A contentRestricted value of 0 gives full opacity, and any other value, for example
            // 1, gives 0.5. The alpha is set on every bind, so a recycled row never keeps a
            // previous item's dimming.
            val alpha = if (audio.track.contentRestricted == 0) 1f else 0.5f
            dimmableViews.forEach { it.alpha = alpha }
            options.setOnClick {
                // The tapped options view is passed along with the item.
                callback?.onItemClick(it, item)
            }
        }
    }
}
