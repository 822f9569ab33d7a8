/*
 * Lets the user reorder player tracks by dragging them up or down in a RecyclerView through
 * ItemTouchHelper, with swiping turned off. Each onMove reorders the list from tracksProvider in
 * place, rebinds both holders, reports the move through onItemMoved, then debounces a model update
 * through PendingSwap on the main-thread handler. Only the last qualifying swap of a burst reaches
 * PlayerModel, 500 ms after it. onSelectedChanged tracks the start and end of a drag in isDragging
 * and forwards the change to dragStateListener.
 */
package com.vk.music.view.w

import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.vk.music.fragment.AudioPlayerFragment
import com.vk.music.player.PlayerModel
import com.vk.music.player.PlayerTrack
import java.util.Collections

class PlayerTrackDraggingCallback(
    private val onItemMoved: (Int, Int) -> Unit,
    private val tracksProvider: () -> List<PlayerTrack>,
    model: PlayerModel,
    private val trackMoveListener: AudioPlayerFragment.ViewHolderBinder,
    private val dragStateListener: DragStateListener
) : ItemTouchHelper.Callback(
) {
    /**
     * Bound to the main looper, so PendingSwap runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val pendingSwap = PendingSwap(model)
    var isDragging: Boolean = false
        private set
    /**
     * Holder that started the latest drag; it is not cleared on idle, so the drag-end notification
     * still reports that holder.
     */
    private var hapticTarget: RecyclerView.ViewHolder? = null

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val tracks = tracksProvider()
        val size = tracks.size
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition

        // A position outside the list, such as RecyclerView.NO_POSITION (-1) for a holder being
        // laid out, rejects the move.
        if (!isValidRange(toPosition, size) || !isValidRange(fromPosition, size)) {
            return false
        }

        val movingTrack = tracks[fromPosition]
        val targetTrack = tracks[toPosition]

        // Adjacent swaps carry the dragged track one step at a time: with [A,B,C,D,E] and a move
        // from 1 to 3, swaps (1,2) and (2,3) give [A,C,D,B,E]. The downward loop mirrors this for
        // upward moves, and equal positions leave the list untouched.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(tracks, i, i + 1)
            }
        } else if (fromPosition >= toPosition + 1) {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(tracks, i, i - 1)
            }
        }
        // The target holder is bound to the position its track shifted to and the dragged holder to
        // toPosition, so their contents match the reordered list before the adapter is told of the move.
        val targetNewPosition = when {
            // In the example above, D was at 3 and is now at 2, which is toPosition - 1.
            fromPosition < toPosition -> toPosition - 1
            fromPosition > toPosition -> toPosition + 1
            else -> fromPosition
        }
        trackMoveListener.bindHolder(target, targetNewPosition)
        trackMoveListener.bindHolder(viewHolder, toPosition)

        onItemMoved(fromPosition, toPosition)

        with(pendingSwap) {
            // Each move cancels the pending update, and only a move that leaves the track off its
            // recorded position posts a new one. A burst therefore ends in at most one
            // replaceTrack, and a burst that ends with the track back in place ends in none.
            handler.removeCallbacks(this)
            // Update the model only when the moved track has left its recorded position
            if (movingTrack.uuid != tracks[movingTrack.position].uuid) {
                set(movingTrack, targetTrack)
                handler.postDelayed(this, 500L)
            }
        }
        return true
    }

    /**
     * Holds the last pair of tracks given to set and replays them to model.replaceTrack when run;
     * the pair stays stored after running.
     */
    private class PendingSwap(
        private val model: PlayerModel
    ) : Runnable {
        private var fromTrack: PlayerTrack? = null
        private var toTrack: PlayerTrack? = null

        fun set(fromTrack: PlayerTrack, toTrack: PlayerTrack) {
            this.fromTrack = fromTrack
            this.toTrack = toTrack
        }

        override fun run() {
            // Nothing happens if run is called before any set.
            if (fromTrack != null && toTrack != null) {
                model.replaceTrack(fromTrack!!, toTrack!!)
            }
        }
    }

    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
    }

    private fun isValidRange(target: Int, size: Int) = target in 0 until size

    override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(holder, actionState)
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_IDLE -> {
                isDragging = false
            }

            ItemTouchHelper.ACTION_STATE_DRAG -> {
                // ItemTouchHelper enters the drag state with a selected holder, so holder is
                // dereferenced without a null check.
                holder!!.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                isDragging = true
                hapticTarget = holder
            }
        }
        // Nothing is reported before the first drag, because hapticTarget is still null then;
        // after that, idle reports false with the last dragged holder.
        hapticTarget?.let { dragStateListener.onDragStateChanged(isDragging, it) }
    }

    interface DragStateListener {
        fun onDragStateChanged(isDragging: Boolean, target: RecyclerView.ViewHolder)
    }
}
