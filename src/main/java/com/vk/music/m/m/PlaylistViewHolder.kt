/*
 * Binds a playlist to a row: thumbnail, title, explicit marker, up to two snippet lines and a
 * dimming alpha. Views are looked up once at construction. Because holders are reused for other
 * items, bind sets every view each time rather than only the ones that differ.
 */
package com.vk.music.m.m

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vk.extensions.setVisible
import com.vk.core.extensions.setTextOrHide
import com.vk.dto.music.Playlist
import com.vk.extensions.setImageWithTintAttr
import com.vk.music.R
import com.vk.music.playlist.PlaylistsModel
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.common.formatting.PlaylistFormatter
import com.vk.music.view.ThumbsImageView

open class PlaylistViewHolder(
    view: View,
    private val highlightCurrent: Boolean = false,
    private val playingPlaylistId: Long = PlaylistsModel.UNKNOWN_FROM_PLAYLIST_PID
) : MusicViewHolder<Playlist>(view) {

    private val thumbImage = view.findViewById<ThumbsImageView>(R.id.playlist_image)
    private val explicitIcon = view.findViewById<ImageView>(R.id.playlist_explicit)
    private val titleView = view.findViewById<TextView>(R.id.playlist_title)
    private val snippet1View = view.findViewById<TextView>(R.id.playlist_snippet1)
    private val snippet2View = view.findViewById<TextView>(R.id.playlist_snippet2)
    /**
     * Nullable because the layout may not contain a menu, and the adapter sets its visibility and
     * click handling.
     */
    val menuView: View? = view.findViewById(R.id.playlist_menu)

    init {
        // The icon and tint are the same for every item, so they are set once here and bind only
        // toggles visibility.
        explicitIcon.setImageWithTintAttr(R.drawable.ic_explicit_16, R.attr.icon_tertiary)
    }

    private fun formatSnippet1(item: Playlist): CharSequence {
        return PlaylistFormatter.formatFirstSnippet(itemView.context, item)
    }

    /**
     * Returns empty text when the playlist has no second snippet.
     */
    private fun formatSnippet2(item: Playlist): CharSequence {
        return if (item.hasSecondSnippet()) {
            PlaylistFormatter.formatSecondSnippet(itemView.context, item.secondSnippetMain, item.secondSnippetExtra)
        } else {
            ""
        }
    }

    override fun bind(item: Playlist) {
        // A single thumb wins; the thumbs list is used only when thumb is null.
        item.thumb?.let { thumbImage.setThumb(it) } ?: thumbImage.setThumbs(item.thumbs)

        titleView.text = item.title

        explicitIcon.setVisible(item.explicit)

        snippet1View.setTextOrHide(formatSnippet1(item))
        snippet2View.setTextOrHide(formatSnippet2(item))

        // In highlight mode, restricted playlists and the playlist with the given id are dimmed
        val alpha = if (!highlightCurrent || (!item.restricted && item.getPid() != playingPlaylistId)) {
            1.0f
        } else {
            // Example: with highlighting on, an unrestricted playlist with pid 5 and
            // playingPlaylistId 7 stays at 1.0, while pid 7 drops to 0.5; with highlighting off
            // every row is 1.0.
            0.5f
        }
        // The explicit icon and the menu view keep full opacity.
        titleView.alpha = alpha
        snippet1View.alpha = alpha
        snippet2View.alpha = alpha
        thumbImage.alpha = alpha
    }
}
