/*
 * Builds the text a track row shows. The title comes from a SpannableStringBuilder, with the
 * subtitle in a theme color. The artist is plain text, and a lock icon is added to the duration
 * view. Colors come from theme attributes, so the texts follow the current theme.
 */
package com.vk.music.ui.common.formatting

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.AttrRes
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.music.MusicTrack

/** The texts that a track shows: its title (with the subtitle in a secondary colour) and its artist. */
object MusicTrackFormatter {

    @JvmStatic
    fun formatTitle(context: Context, track: MusicTrack, @AttrRes subtitleColorAttr: Int): CharSequence {
        // A null title becomes an empty string.
        val text = SpannableStringBuilder(track.title.orEmpty())
        val subtitle = track.subtitle
        if (!subtitle.isNullOrEmpty()) {
            // The span starts before the space, so the space is colored too. For example, "Song"
            // plus "Remix" gives "Song Remix", with the span covering 4 to 10.
            val start = text.length
            text.append(' ').append(subtitle)
            text.setSpan(ForegroundColorSpan(VKThemeHelper.resolveColor(subtitleColorAttr)), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    @JvmStatic
    fun formatArtist(track: MusicTrack): CharSequence = track.artist.orEmpty()

    /**
     * The duration's icons: a restricted track shows the lock icon after its duration, tinted with
     * the theme attribute [icon]; other tracks show none.
     */
    @JvmStatic
    fun applyIcons(view: android.widget.TextView, track: MusicTrack, @AttrRes icon: Int) {
        val drawable = if (track.isRestricted) {
            // mutate gives this drawable its own state, so the tint does not reach other uses of
            // the same resource.
            androidx.core.content.ContextCompat.getDrawable(view.context, com.vtosters.lite.R.drawable.ic_music_restricted_16)?.mutate()?.also {
                it.setTint(VKThemeHelper.resolveColor(icon))
            }
        } else null
        // The icon is set in the end slot. Passing null clears an icon left from an earlier track
        // in a reused view.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
    }
}
