/*
 * Fills a podcast episode row's text views from a track and shows or hides its action button. Each
 * view is looked up by id on every access, so it is found among the children present when a setter
 * runs. A missing view is skipped.
 */
package com.vk.music.ui.track.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.vk.dto.music.MusicTrack
import com.vk.music.R
import com.vk.music.ui.common.formatting.DurationFormatter

/**
 * The text part of a podcast episode's row: the episode's title, its podcast and length, and the
 * action button ("play") that the row may show.
 */
class PodcastPartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView: TextView? get() = findViewById(R.id.audio_title)
    private val subtitleView: TextView? get() = findViewById(R.id.audio_artist)
    private val actionView: TextView? get() = findViewById(R.id.action_btn)

    fun setTrack(track: MusicTrack) {
        titleView?.text = track.title
        // listOfNotNull drops a null artist, so only the formatted duration is shown then, with no
        // separator.
        subtitleView?.text = listOfNotNull(track.artist, DurationFormatter.formatClock(track.duration.toLong()).toString())
            .joinToString(" · ")
    }

    fun setActionViewVisibility(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button takes no room in the row.
        actionView?.visibility = if (visible) VISIBLE else GONE
    }

    fun setActionViewText(@StringRes text: Int) {
        actionView?.setText(text)
    }
}
