/*
 * Wraps another track holder to show an animated playing indicator on the row that predicate marks
 * as active. The indicator drawable is built once from resources with the given color. bind
 * records the adapter position first, so the refresh in onRecycled, also run from onBind, can ask
 * predicate about this row. The indicator is activated only while the player model reports
 * PLAYING, and is hidden on every other row.
 */
package com.vk.music.ui.track.b

import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.drawable.PlayingDrawable
import com.vk.dto.music.MusicTrack
import com.vk.music.R
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerModel
import com.vk.music.ui.common.MusicDelegateViewHolder
import com.vk.music.ui.common.MusicViewHolder

class MusicPlayingTrackHolder(
    holder: MusicViewHolder<MusicTrack>,
    private val playerModel: PlayerModel,
    @ColorRes private val color: Int,
    private val predicate: (position: Int, track: MusicTrack?) -> Boolean
) : MusicDelegateViewHolder<MusicTrack>(holder) {
    private var position = RecyclerView.NO_POSITION
    private val indicator: ImageView = itemView.findViewById(R.id.audio_playing_indicator)

    init {
        // Bar count, width, height, minimum height and gap all come from resources, so the
        // indicator's shape is changed there rather than in code.
        val drawable = PlayingDrawable.ResourceBuilder(itemView.context)
        with(drawable) {
            setRectCount(R.integer.music_playing_drawable_rect_count)
            setRectWidth(R.dimen.music_playing_drawable_rect_width)
            setRectHeight(R.dimen.music_playing_drawable_rect_height)
            setRectMinHeight(R.dimen.music_playing_drawable_rect_min_height)
            setColor(color)
            setGap(R.dimen.music_playing_drawable_gap)
        }
        indicator.setImageDrawable(drawable.build())
    }

    override fun onBind(track: MusicTrack) {
        onRecycled()
    }

    override fun bind(item: MusicTrack, position: Int) {
        // The position must be set before the refresh reads it; until the first bind it stays
        // NO_POSITION and is what predicate receives.
        this.position = position
        super.bind(item, position)
    }

    override fun onRecycled() {
        super.onRecycled()
        val track = currentTrack ?: return

        // Activated mirrors whether playback runs, only on the active row. It is reset when hidden
        // so a reused view carries no stale state.
        if (predicate.invoke(position, track)) {
            indicator.visibility = View.VISIBLE
            indicator.isActivated = playerModel.getPlayState() == PlayState.PLAYING
        } else {
            indicator.visibility = View.GONE
            indicator.isActivated = false
        }
    }
}
