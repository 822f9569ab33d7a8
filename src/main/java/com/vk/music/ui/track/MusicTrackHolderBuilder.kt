/*
 * Assembles a track row's view holder by wrapping layers around a base holder. The base is either
 * the given holder or one inflated from the layout; the explicit mark goes around it, then the
 * playing indicator, and finally MusicMappedTrackHolder with mapper. Setters may be called in any
 * order, since build reads all the collected state only when it runs. Each build makes a new
 * holder from the same settings. Taps are wired only when a click listener is set, and each tap
 * reports a view id with result.boundItem() as read at tap time.
 */
package com.vk.music.ui.track

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.MusicTrack
import com.vk.music.R
import com.vk.music.player.PlayerModel
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.track.b.MusicCommonTrackHolder
import com.vk.music.ui.track.b.MusicExplicitTrackHolder
import com.vk.music.ui.track.b.MusicPlayingTrackHolder

/**
 * Builds the holder of a track row for items of type [T] ([mapper] gives each item's track): the
 * common track views of the [layout] (or a [holder] given ready), the explicit mark, in full mode
 * the playing indicator of the track the [predicate] marks (by default the player's current
 * track), and taps on the row and on its menu button reported to the [clickListener] with the
 * tapped view's id.
 */
class MusicTrackHolderBuilder<T>(private val mapper: (T) -> MusicTrack = { @Suppress("UNCHECKED_CAST") (it as MusicTrack) }) {

    @LayoutRes
    private var layout: Int = R.layout.music_track_stat_restrictions_visible_menu_view
    private var holder: MusicViewHolder<MusicTrack>? = null
    private var full = false
    // Bit set of ACTION_EXPLICIT and ACTION_PLAYING; 0 adds neither layer.
    private var actions = 0
    // Stays null unless withActions gets a predicate; build then matches the player's current
    // track instead.
    private var predicate: ((Int, MusicTrack?) -> Boolean)? = null
    private var playerModel: PlayerModel? = null
    private var listener: IdClickListener<T>? = null
    private var menu = false

    fun layout(@LayoutRes layout: Int) = apply { this.layout = layout }

    fun holder(holder: MusicViewHolder<MusicTrack>) = apply { this.holder = holder }

    fun fullMode() = apply { full = true }

    fun compactMode() = apply { full = false }

    // Calling again without a predicate replaces the flags but keeps a predicate given earlier.
    fun withActions(actions: Int, predicate: ((Int, MusicTrack) -> Boolean)? = null) = apply {
        this.actions = actions
        // The stored form takes a nullable track and answers false for null, so the caller's
        // predicate only ever sees a track.
        if (predicate != null) this.predicate = { position, track -> track != null && predicate(position, track) }
    }

    fun playerModel(playerModel: PlayerModel) = apply { this.playerModel = playerModel }

    fun clickListener(listener: IdClickListener<T>?) = apply { this.listener = listener }

    fun withMenu() = apply { menu = true }

    /** The forms the section holders call the builder by. */
    var staticLayout: Int
        get() = layout
        set(value) { layout = value }

    fun setMenuMode(menuMode: Boolean) = apply { menu = menuMode }

    fun setPlayerModel(playerModel: PlayerModel) = playerModel(playerModel)

    fun setClickInterceptor(listener: IdClickListener<T>?) = clickListener(listener)

    fun setCompactMode() = compactMode()

    /** A tap on the cover is reported as the row's. */
    fun setTapOnCover() = apply { tapOnCover = true }

    /** Taps on [view] (a row that holds the built one) are reported as the row's. */
    fun setForceFirstChildClickable(view: View) = apply { forcedClickable = view }

    private var tapOnCover = false
    private var forcedClickable: View? = null

    fun build(parent: ViewGroup): MusicViewHolder<T> {
        // A ready holder wins: the layout is inflated only when no holder was given.
        var track: MusicViewHolder<MusicTrack> = holder
            ?: MusicCommonTrackHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
        // Example: with actions = defaultActions() = 3, 3 and 1 gives 1, so the explicit layer
        // wraps the base. 3 and 2 gives 2, so the playing layer may follow.
        if (actions and ACTION_EXPLICIT != 0) track = MusicExplicitTrackHolder(track)
        val model = playerModel
        // The playing layer needs all four conditions: full mode, a player model, the
        // ACTION_PLAYING bit and an audio_playing_indicator view in the row. Compact mode, the
        // default, never gets it.
        if (full && model != null && actions and ACTION_PLAYING != 0 && track.itemView.findViewById<View>(R.id.audio_playing_indicator) != null) {
            track = MusicPlayingTrackHolder(track, model, R.color.music_playing_indicator, predicate ?: { _, t -> t != null && t == model.currentTrack })
        }
        val result = MusicMappedTrackHolder(track, mapper)
        // With no listener the holder is returned here, so the cover, forced-clickable and menu
        // settings are not applied.
        val clicks = listener ?: return result
        result.itemView.setOnClickListener { clicks.onIdClick(it.id, result.boundItem()) }
        forcedClickable?.setOnClickListener { clicks.onIdClick(it.id, result.boundItem()) }
        // A cover tap reports the row's id rather than the cover's, so the listener sees it as a
        // row tap.
        if (tapOnCover) result.itemView.findViewById<View>(R.id.audio_image)?.setOnClickListener { clicks.onIdClick(result.itemView.id, result.boundItem()) }
        // The row's audio_controls_options view is preferred, and result.audioMenu is tried only
        // when the row lacks it. With neither, nothing is wired.
        if (menu) {
            (result.itemView.findViewById<View>(R.id.audio_controls_options) ?: result.audioMenu)
                ?.setOnClickListener { clicks.onIdClick(it.id, result.boundItem()) }
        }
        return result
    }

    companion object {
        const val ACTION_EXPLICIT = 1
        const val ACTION_PLAYING = 2

        /** The explicit mark and the playing indicator. */
        @JvmStatic
        fun defaultActions(): Int = ACTION_EXPLICIT or ACTION_PLAYING

        /** The row's menu button is shown and reported. */
        @JvmStatic
        fun defaultMenuMode(): Boolean = true
    }
}
