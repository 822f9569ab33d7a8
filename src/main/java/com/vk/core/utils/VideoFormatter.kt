package com.vk.core.utils

import android.content.Context
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import com.vk.core.util.getAttrColor
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.music.Artist
import com.vk.dto.music.Genre
import com.vtosters.lite.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The texts of a music video: its title and its artists' line. */
object VideoFormatter {

    fun formatTitle(context: Context, file: MusicVideoFile, secondaryColorAttr: Int): CharSequence = file.title ?: ""

    /** The artists, the featured ones after "feat.". */
    fun formatSubtitle(file: MusicVideoFile): CharSequence {
        val main = file.artists.orEmpty().joinToString(", ") { it.name }
        val feat = file.featArtists.orEmpty().joinToString(", ") { it.name }
        return if (feat.isEmpty()) main else "$main feat. $feat"
    }

    /** The artists carry no photo here, so there is none to load. */
    fun getArtistImageUrl(file: MusicVideoFile, width: Int): String? = null

    /** The artists, the featured ones after "feat." in the colour of [secondaryColorAttr]. */
    fun formatArtists(context: Context, artists: List<Artist>?, featArtists: List<Artist>?, @AttrRes secondaryColorAttr: Int): CharSequence {
        val main = artists.orEmpty().joinToString(", ") { it.name }
        val feat = featArtists.orEmpty().joinToString(", ") { it.name }
        return if (feat.isEmpty()) main else MediaFormatter.format(context, main, "feat. $feat", secondaryColorAttr)
    }

    /** The release year (of [releaseDate], seconds; none for 0) and the genres: "2019 · Pop, Rock". */
    fun formatReleaseInfo(releaseDate: Long, genres: List<Genre>?): CharSequence {
        val parts = ArrayList<String>()
        if (releaseDate > 0) parts += SimpleDateFormat("yyyy", Locale.getDefault()).format(Date(releaseDate * 1000))
        val names = genres.orEmpty().joinToString(", ") { it.name }
        if (names.isNotEmpty()) parts += names
        return parts.joinToString(" · ")
    }

    /** Shows the explicit mark after the text, tinted with the colour of [colorAttr], or takes it away. */
    fun setExplicitIcon(textView: TextView, explicit: Boolean, @AttrRes colorAttr: Int) {
        val icon = if (explicit) ContextCompat.getDrawable(textView.context, R.drawable.ic_explicit_16)?.mutate()?.also {
            it.setTint(textView.context.getAttrColor(colorAttr))
        } else null
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
    }
}
