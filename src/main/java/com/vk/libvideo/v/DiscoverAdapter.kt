/*
 * Turns discover items into RecyclerView rows and hands their players to the autoplay logic. Only
 * a DiscoverAutoPlayItem gets a real view type. On attach, the row's player and file controller
 * are added as listeners to the row's video view, and the holder is recorded by adapter position.
 * Detach undoes this, and getAutoPlay reads that record.
 */
package com.vk.libvideo.v

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.set
import com.vk.libvideo.autoplay.AutoPlayProvider
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.ui.VideoListContainerView
import com.vk.libvideo.ui.VideoViewCallback
import com.vk.libvideo.z.VideoItemHolder
import com.vk.lists.SimpleAdapter

class DiscoverAdapter(private val clickListener: View.OnClickListener,
                      private val viewCallback: VideoViewCallback,
                      private val sourceName: String)
    : SimpleAdapter<DiscoverItem, RecyclerView.ViewHolder>(), AutoPlayProvider {

    companion object {
        private const val holderVideo = 0
    }

    /**
     * Attached video holders keyed by adapter position, filled on attach and emptied on detach, so
     * getAutoPlay returns null for any row that is not attached.
     */
    private val holders = SparseArray<VideoItemHolder>()

    override fun getVisiblePosition() = 0

    /**
     * Any item that is not a DiscoverAutoPlayItem maps to -1, which binding, attach and detach all
     * ignore.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItemAt(position)) {
            is DiscoverAutoPlayItem -> holderVideo
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = getItemAt(position)
        when (getItemViewType(position)) {
            holderVideo -> {
                val videoHolder = holder as VideoItemHolder
                videoHolder.bind(model.autoPlay, (model as DiscoverAutoPlayItem).fileController, position)
            }
            else -> {
                /*nothing*/
            }
        }
    }

    /**
     * A VideoItemHolder is created for every view type, including -1.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            VideoItemHolder(viewGroup, clickListener)

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        when (holder.itemViewType) {
            holderVideo -> {
                holder as VideoItemHolder
                holders[holder.adapterPosition] = holder
                val container = holder.itemView as VideoListContainerView
                val view = container.videoListView
                holder.autoPlay?.addListener(view)
                (getItemAt(holder.adapterPosition) as? DiscoverAutoPlayItem)?.run {
                    fileController?.addListener(view)
                }

                view.viewCallback = viewCallback
                // Shows the cover only when a player exists and is not released, paused, buffering
                // or started; a missing player makes the negated group false, so the cover is left
                // as it is.
                if ((!(view.autoPlay?.isReleased()
                                ?: true || view.autoPlay?.isPaused() ?: true || view.autoPlay?.isBuffering()
                                ?: true) && (view.autoPlay == null || !view.autoPlay!!.isStarted()))) {
                    view.videoCover.visibility = View.VISIBLE
                }

                // Focus follows the player's active flag without animation, and a missing player
                // counts as inactive.
                view.setFocused(holder.autoPlay?.isActive() ?: false, animated = false)
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        when (holder.itemViewType) {
            holderVideo -> {
                holder as VideoItemHolder
                holders.remove(holder.adapterPosition)
                val container = holder.itemView as VideoListContainerView
                val view = container.videoListView
                view.clearState()

                holder.autoPlay?.removeListener(view)
                // The UI is hidden only while the adapter still holds a recyclerView.
                if (recyclerView != null) {
                    view.setUIVisibility(false)
                }

                (getItemAt(holder.adapterPosition) as? DiscoverAutoPlayItem)?.run {
                    fileController?.removeListener(view)
                }

                view.viewCallback = null
                view.setFocused(false, animated = false)
            }
        }
    }

    override fun getAutoPlay(position: Int): VideoAutoPlay? {
        return holders[position]?.autoPlay
    }

    /**
     * Every position shares one key, the source name given to the constructor.
     */
    override fun getAutoPlayKey(position: Int): String {
        return sourceName
    }
}
