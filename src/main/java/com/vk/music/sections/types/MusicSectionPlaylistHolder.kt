/*
 * Builds playlist rows for music sections in a compact or expanded layout and wires their two
 * click actions. The companion object's factories inflate the layout and attach listeners that
 * read the holder's current playlist and launch context when tapped, not when created. The menu
 * button opens a playlist bottom sheet, but only if the view's context resolves to an Activity.
 * Tapping the row opens the playlist screen. Callers supply the launch context through
 * LaunchContextAware.
 */
package com.vk.music.sections.types

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.vk.core.util.toActivity
import com.vk.dto.music.Playlist
import com.vk.extensions.isClickLocked as isClickThrottled
import com.vk.music.bottomsheets.playlist.PlaylistBottomSheet
import com.vk.music.bottomsheets.playlist.PlaylistBottomSheetModelImpl
import com.vk.music.common.BoomModel
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.m.m.PlaylistViewHolder
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.modern.MusicPlaylistFragment

class MusicSectionPlaylistHolder private constructor(itemView: View) : PlaylistViewHolder(itemView), MusicSectionHolder.LaunchContextAware {
    override fun setPlaybackLaunchContext(launchContext: MusicPlaybackLaunchContext) {
        this.launchContext = launchContext ?: MusicPlaybackLaunchContext.NONE
    }

    /**
     * Null until setPlaybackLaunchContext is called. The bottom sheet listener falls back to NONE,
     * while the open listener passes it to setReferrer unchanged.
     */
    private var launchContext: MusicPlaybackLaunchContext? = null

    companion object {
        fun createCompact(parent: ViewGroup, playerModel: PlayerModel, boomModel: BoomModel): MusicSectionPlaylistHolder {
            return createHolder(parent, R.layout.music_section_playlist_compact, playerModel, boomModel)
        }

        fun createExpanded(parent: ViewGroup, playerModel: PlayerModel, boomModel: BoomModel): MusicSectionPlaylistHolder {
            return createHolder(parent, R.layout.music_section_playlist_expanded, playerModel, boomModel)
        }

        /**
         * The constructor is private, so these factories are the only way to get a holder.
         * Inflating with attachToRoot false lets the parent supply layout params without adding
         * the view.
         */
        private fun createHolder(parent: ViewGroup, @LayoutRes layoutId: Int, playerModel: PlayerModel, boomModel: BoomModel): MusicSectionPlaylistHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            val holder = MusicSectionPlaylistHolder(itemView)

            val context = holder.itemView.context
            val activity = context.toActivity()
            // With no Activity, no menu listener is attached. The row listener below is still set,
            // with a possibly null activity.
            if (activity != null)
                holder.menuView?.setOnClickListener(PlaylistBottomSheetClickListener(holder, activity, playerModel, boomModel))

            holder.itemView.setOnClickListener(PlaylistOpenClickListener(holder, activity))
            return holder
        }

        private class PlaylistBottomSheetClickListener(
                private val holder: MusicSectionPlaylistHolder,
                private val activity: Activity,
                private val playerModel: PlayerModel,
                private val boomModel: BoomModel
        ) : View.OnClickListener {

            override fun onClick(view: View) {
                // Returns without doing anything when isClickThrottled() reports true, so no sheet
                // is created for that tap.
                if (isClickThrottled()) return

                // Null when the holder has no bound playlist, in which case the tap is ignored.
                val playlist = holder.currentItem()
                if (playlist != null) {
                    val context: MusicPlaybackLaunchContext = holder.launchContext
                            ?: MusicPlaybackLaunchContext.NONE
                    // A new named playlist model is built on each tap. It is keyed by the bottom
                    // sheet model's class name and handed to the sheet along with the player and
                    // boom models.
                    val model = Music.ModelFactory.createNamedPlaylistModel(PlaylistBottomSheetModelImpl::class.java.simpleName, playlist)
                    PlaylistBottomSheet(playlist, PlaylistBottomSheetModelImpl(context, playlist, model, playerModel, boomModel)).show(activity)
                }
            }
        }

        private class PlaylistOpenClickListener(
                private val holder: MusicSectionPlaylistHolder,
                private val activity: Activity?
        ) : View.OnClickListener {

            override fun onClick(view: View) {
                if (isClickThrottled()) return

                val playlist = holder.currentItem()
                if (playlist != null) {
                    val builder = MusicPlaylistFragment.MusicPlaylistBuilder(playlist)
                    // launchContext may still be null here. It is passed through without the NONE
                    // fallback used by the menu listener.
                    builder.setReferrer(holder.launchContext)
                    builder.open(activity as android.content.Context?)
                }
            }
        }
    }
}
