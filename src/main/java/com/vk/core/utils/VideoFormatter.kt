package com.vk.core.utils

import android.content.Context
import com.vk.dto.common.MusicVideoFile

/** The texts of a music video: its title and its artists' line. */
object VideoFormatter {

    fun formatTitle(context: Context, file: MusicVideoFile, secondaryColorAttr: Int): CharSequence = file.title ?: ""

    /** The artists, the featured ones after "feat.". */
    @JvmStatic
    fun formatSubtitle(file: MusicVideoFile): CharSequence {
        val main = file.artists.orEmpty().joinToString(", ") { it.name }
        val feat = file.featArtists.orEmpty().joinToString(", ") { it.name }
        return if (feat.isEmpty()) main else "$main feat. $feat"
    }

    /** The artists' line as a list shows it under the title. */
    fun formatSubtitle(context: Context, file: MusicVideoFile, secondaryColorAttr: Int): CharSequence = formatSubtitle(file)

    /** The artists carry no photo here, so there is none to load. */
    fun getArtistImageUrl(file: MusicVideoFile, width: Int): String? = null
}
