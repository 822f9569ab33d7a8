/*
 * Shows MusicTrack items in a RecyclerView, with every row using one layout chosen by the caller.
 * The nested builder collects the layout id, listener and compact flag, and rejects a zero layout
 * before calling the private constructor. onCreateViewHolder hands those values, the player model
 * and the default actions to MusicTrackHolderBuilder for each new row.
 */
package com.vk.music.ui.track.adapters

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.MusicTrack
import com.vk.music.player.PlayerModel
import com.vk.music.ui.common.MusicAdapter
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.track.MusicTrackHolderBuilder

class MusicTrackItemsAdapter private constructor(
    @LayoutRes private val layoutId: Int,
    private val listener: IdClickListener<MusicTrack>?,
    private val playerModel: PlayerModel,
    private val compact: Boolean
) : MusicAdapter<MusicTrack, MusicViewHolder<MusicTrack>>() {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The track id is the stable id, so tracks in one list should have distinct ids.
        return get(position).id.toLong()
    }

    public override fun onCreateViewHolder(parent: ViewGroup, type: Int): MusicViewHolder<MusicTrack> {
        val builder = MusicTrackHolderBuilder<MusicTrack>()
        builder.layout(layoutId)
        builder.withActions(MusicTrackHolderBuilder.defaultActions())
        builder.playerModel(playerModel)
        // A compact value of false, the builder's default, gives full mode.
        if (compact) builder.compactMode() else builder.fullMode()
        builder.clickListener(listener)
        return builder.build(parent)
    }

    /**
     * setLayoutId must be called before build, because the default of 0 is rejected.
     */
    class MusicTrackItemsAdapterBuilder internal constructor(private val playerModel: PlayerModel) {
        @LayoutRes private var layoutId: Int = 0
        private var compact: Boolean = false
        /**
         * Starts as the empty listener, but setListener also accepts null.
         */
        private var listener: IdClickListener<MusicTrack>? = IdClickListener.empty()

        fun setLayoutId(@LayoutRes layoutId: Int): MusicTrackItemsAdapterBuilder {
            this.layoutId = layoutId
            return this
        }

        fun setListener(listener: IdClickListener<MusicTrack>?): MusicTrackItemsAdapterBuilder {
            this.listener = listener
            return this
        }

        fun setCompact(compact: Boolean): MusicTrackItemsAdapterBuilder {
            this.compact = compact
            return this
        }

        fun build(): MusicTrackItemsAdapter {
            checkLayoutId(layoutId)
            return MusicTrackItemsAdapter(layoutId, listener, playerModel, compact)
        }

        companion object {
            /**
             * Returns a non-zero id unchanged so that it can be used inline, and throws
             * IllegalArgumentException for 0.
             */
            fun checkLayoutId(@LayoutRes layoutId: Int): Int {
                if (layoutId != 0) {
                    return layoutId
                }

                throw IllegalArgumentException("Layout id cannot be 0")
            }
        }
    }
}
