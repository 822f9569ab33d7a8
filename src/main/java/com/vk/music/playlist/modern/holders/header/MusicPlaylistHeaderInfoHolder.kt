/*
 * Fills a playlist screen's header with the title, owner line, year and genres or update time, and
 * a cover with an optional blurred background copy, and shows or locks the play and action
 * controls by ownership. `bind` rewrites the text on every call but reloads covers only while none
 * is shown or when the data asks for a refresh, which `hasThumb` tracks across calls. The
 * background image and the blur transform share theme colours read from the current context, and
 * `onThemeChanged` reads them again so both follow a theme switch. `subscribe` and `unsubscribe`
 * add and remove the same scaling listener on the player model, so they must be called in pairs.
 */
package com.vk.music.playlist.modern.holders.header

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.vk.core.extensions.setTextOrHide
import com.vk.core.ui.IdClickListener
import com.vk.core.ui.themes.Themable
import com.vk.core.util.Screen
import com.vk.core.util.resolveColor
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistOwnerUtils
import com.vk.extensions.findClickableView
import com.vk.extensions.findOptionalView
import com.vk.extensions.findView
import com.vk.extensions.findViewAndApply
import com.vk.extensions.setVisible
import com.vk.imageloader.o.MusicPlaylistHeaderBlurTransform
import com.vk.music.m.m.ScalingViewPlayerListenerImpl
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.modern.PlaylistScreenData
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.common.formatting.PlaylistFormatter
import com.vk.music.view.ThumbsImageView

class MusicPlaylistHeaderInfoHolder(
    view: View,
    listener: IdClickListener<*>,
    playlistProvider: () -> Playlist?,
    private val playerModel: PlayerModel,
    private val elevated: Boolean
) : MusicViewHolder<PlaylistScreenData>(view), Themable {

    companion object {

        /**
         * Used when `elevated` is true and a cover is set, and always when no cover exists.
         */
        private val THUMB_ELEVATION = Screen.dp(5).toFloat()
        private val CORNER_RADIUS = Screen.dp(8)

    }

    private val actionButton: View = itemView.findClickableView(R.id.button_outline, listener)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val infoView: TextView = itemView.findViewById(R.id.text)
    private val ownerView: TextView = itemView.findViewById(R.id.button)
    private val playButton: ImageView = itemView.findView(R.id.imageView)
    /**
     * The same radius is used for drawing and for the outline, so the elevation shadow follows the
     * rounded corners; cover changes fade in over 150 ms.
     */
    private val foregroundImage: ThumbsImageView = itemView.findViewAndApply(R.id.image_view) {
        it.setCornerRadii(CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS)
        it.setOutlineProvider(CORNER_RADIUS)
        (it.hierarchy as GenericDraweeHierarchy).setFadeDuration(150)
    }

    /**
     * This getter resolves the colour on every read, so reading it after a theme change gives the
     * new value, which `onThemeChanged` relies on.
     */
    private val resolveBackgroundColor: Int
        get() = itemView.context.resolveColor(R.attr.background_content)

    private val resolveEmptyColor: Int
        get() = itemView.context.resolveColor(R.attr.icon_secondary)

    /**
     * Built once with the colours current at construction; `onThemeChanged` updates this instance
     * in place rather than replacing it.
     */
    private val blurTransform = MusicPlaylistHeaderBlurTransform(75, resolveBackgroundColor, resolveEmptyColor)

    /**
     * Null when the layout has no such view, so every later use goes through a null-safe call; a
     * fade of 0 makes the blurred backdrop switch instantly.
     */
    private val backgroundImage: ThumbsImageView? = itemView.findOptionalView(R.id.main_image_view) {
        it.setPostProcessorForSingle(blurTransform)
        it.setEmptyColor(resolveEmptyColor)
        it.setBackground(resolveBackgroundColor)
        (it.hierarchy as GenericDraweeHierarchy).setFadeDuration(0)
        it.setDependsOn(foregroundImage)
    }
    private val scalingListener = ScalingViewPlayerListenerImpl(foregroundImage, playlistProvider)
    /**
     * Stays set across `bind` calls on this holder, so an unchanged cover is not reloaded on every
     * rebind.
     */
    private var hasThumb = false

    override fun bind(data: PlaylistScreenData) {
        val playlist = data.playlist

        // Owned playlists hide the play button and make the action button unclickable.
        playButton.setVisible(!data.isOwned)
        actionButton.isClickable = !data.isOwned

        titleView.text = PlaylistFormatter.formatTitle(getContext(), playlist, R.attr.icon_secondary)
        val owner: String = PlaylistFormatter.formatOwners(getContext(), playlist)
        ownerView.text = owner
        // Hidden when the owner text is empty or whitespace only.
        actionButton.setVisible(!owner.isBlank())

        // Owned playlists read out the owner text, regular playlists use the formatted owners, and
        // others use the owner's name from `PlaylistOwnerUtils`.
        actionButton.contentDescription = if (data.isOwned) {
            owner
        } else {
            if (playlist.isRegularPlaylist()) {
                getContext().getString(R.string.playlist_to_owner, owner)
            } else {
                getContext().getString(R.string.playlist_to_music, PlaylistOwnerUtils.getName(playlist.owner))
            }
        }

        infoView.setTextOrHide(
            if (playlist.isRegularPlaylist()) {
                PlaylistFormatter.formatYearAndGenres(getContext(), playlist.year, playlist.genres)
            } else {
                PlaylistFormatter.formatUpdateTime(getContext(), playlist.updateTime)
            }
        )
        foregroundImage.contentDescription = getContext().getString(
            if (playlist.isRegularPlaylist()) R.string.playlist_cover_desc
            else R.string.recommendations_cover_desc
        )

        // Covers are reloaded only when none is shown yet or a refresh is requested
        if (!hasThumb || data.isRefreshImage) {
            // Cleared first; if `thumbs` is non-null but empty, no branch body runs, so the images
            // and elevation stay as they were and the next `bind` tries again.
            hasThumb = false
            val thumb = playlist.thumb
            val thumbs = playlist.thumbs
            when {
                // A single thumb takes priority over the thumbs list.
                thumb != null -> {
                    hasThumb = true
                    foregroundImage.setThumb(thumb)
                    backgroundImage?.setThumb(thumb)
                    foregroundImage.elevation = if (elevated) THUMB_ELEVATION else 0f
                }
                thumbs != null -> if (thumbs.isNotEmpty()) {
                    hasThumb = true
                    foregroundImage.setThumbs(thumbs)
                    // The foreground shows the whole list, but the blurred background uses only
                    // its first entry.
                    backgroundImage?.setThumb(thumbs[0])
                    foregroundImage.elevation = if (elevated) THUMB_ELEVATION else 0f
                }
                else -> {
                    hasThumb = false
                    backgroundImage?.setThumb(null)
                    foregroundImage.setThumb(null)
                    // With no cover, elevation is applied even when `elevated` is false.
                    foregroundImage.elevation = THUMB_ELEVATION
                }
            }
        }
    }

    /**
     * Registers the listener that was built from the foreground image and the playlist provider,
     * so it receives player model events until `unsubscribe`.
     */
    override fun subscribe() {
        playerModel.addModelListener(scalingListener)
    }

    override fun unsubscribe() {
        playerModel.removeModelListener(scalingListener)
    }

    /**
     * Theme application and theme-change callbacks take the same path.
     */
    override fun applyTheme() = onThemeChanged()

    override fun onThemeChanged() {
        backgroundImage?.setEmptyColor(resolveEmptyColor)
        backgroundImage?.setBackground(resolveBackgroundColor)
        blurTransform.setBackgroundColor(resolveBackgroundColor)
        blurTransform.setTintColor(resolveEmptyColor)
    }

}
