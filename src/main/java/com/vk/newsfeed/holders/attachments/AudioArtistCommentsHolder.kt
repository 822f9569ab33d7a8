/*
 * Shows an audio artist attachment as a rounded thumbnail with the artist name, and opens the
 * artist's music screen when tapped. Views are looked up and styled once in init, and bind only
 * fills the thumbnail and title. Both the whole item and its content view route taps to onClick.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.isClickLocked
import com.vk.music.fragment.MusicFragment
import com.vk.music.view.ThumbsImageView
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AudioArtistAttachment

class AudioArtistCommentsHolder(parent: ViewGroup)
    : BaseAttachmentHolder(R.layout.attach_audio_playlist, parent), View.OnClickListener {

    private val cornerRadius = Screen.dpFloat(6)

    private val thumbView: ThumbsImageView
    private val titleView: TextView

    init {
        thumbView = itemView.findViewById(R.id.image)
        thumbView.setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
        titleView = itemView.findViewById(R.id.title)

        itemView.setOnClickListener(this)
        itemView.findViewById<View>(R.id.content).setOnClickListener(this)

        // The placeholder logo and its tint attribute are set once here rather than on each bind.
        thumbView.setMainImage(R.drawable.music_placeholder_artist_logo_48, R.attr.mainImagePlaceholderTint)
    }

    override fun bind(entry: NewsEntry) {
        val attach = attachment
        if (attach is AudioArtistAttachment) {
            val artist = attach.artist
            thumbView.setThumb(attach.thumb)
            titleView.text = attach.artist.name
        }
    }

    /**
     * Does nothing when clicks are locked, the attachment is not an artist, or the view is null;
     * otherwise it opens the artist by id using the tapped view's context.
     */
    override fun onClick(v: View?) {
        if (isClickLocked()) return
        val attach = attachment
        if (attach is AudioArtistAttachment && v != null) {
            val builder = MusicFragment.Builder()
            builder.setArtistId(attach.artist.id)
            builder.open(v.context)
        }
    }

}
