/*
 * Feeds a strip where adapter position 0 is the close cell and any later position p shows list[p -
 * 1]. The selected field holds an adapter position, or -1 for none. setItems derives it from the
 * first item flagged as selected, performClick moves it and redraws the old and new cells, and the
 * close cell clears it and reports onPosterClosed. Taps on previews are ignored while
 * scrollEnabled is false.
 */
package com.vk.newsfeed.posting.viewpresenter.bottom

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.ItemClickListener
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView
import com.vk.newsfeed.posting.dto.PosterPreviewItem
import com.vtosters.lite.R

/**
 * The strip of poster backgrounds under the composer's text: a leading "no poster" cell (closes
 * the poster), then one preview per background; the picked one is marked.
 */
class PosterPreviewAdapter(private val clickListener: ItemClickListener<PosterPreviewItem>, private val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onPosterClosed()
        fun onPosterSaved()
    }

    val list = ArrayList<PosterPreviewItem?>()
    /**
     * Either -1 for nothing marked or an adapter position that already includes the offset.
     */
    private var selected = -1
    /**
     * Preview taps read this flag; code outside the adapter changes it only through setScrollable.
     */
    internal var scrollEnabled = true
        private set

    /** Cells before the first item of [list]: the "no poster" cell. */
    fun offset(): Int = 1

    fun selectedPosition(): Int = selected

    /**
     * Takes an adapter position; position 0, or one past the end, gives null instead of throwing.
     */
    operator fun get(position: Int): PosterPreviewItem? = list.getOrNull(position - offset())

    fun add(item: PosterPreviewItem) {
        list.add(item)
        // For example, adding to a list of 3 makes it 4 long and inserts at adapter position 4,
        // because the close cell sits at 0.
        notifyItemInserted(list.size - 1 + offset())
    }

    fun setItems(items: List<PosterPreviewItem>) {
        list.clear()
        list.addAll(items)
        val index = items.indexOfFirst { it.isSelected }
        // For example, if the item at index 1 is flagged, selected becomes 2; if none is flagged,
        // it becomes -1.
        selected = if (index >= 0) index + offset() else -1
        notifyDataSetChanged()
    }

    fun setScrollable(scrollable: Boolean) {
        this.scrollEnabled = scrollable
    }

    /** Marks the item at adapter [position] and tells the listener, as a tap on it would. */
    fun performClick(item: PosterPreviewItem, position: Int, view: View? = null) {
        val old = selected
        selected = position
        // The old cell is redrawn only when something was marked, so -1 never reaches
        // notifyItemChanged.
        if (old >= 0) notifyItemChanged(old)
        notifyItemChanged(position)
        // The listener gets the list index, not the adapter position, so position 3 is reported as
        // 2.
        clickListener.onItemClick(item, position - offset())
    }

    /**
     * Never below 1, because the close cell exists even when the list is empty.
     */
    override fun getItemCount(): Int = list.size + offset()

    override fun getItemViewType(position: Int): Int = if (position < offset()) TYPE_CLOSE else TYPE_POSTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_CLOSE) CloseViewHolder(parent) else PosterViewHolder(parent, this)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The close cell has nothing to bind; a preview gets its item and whether its position is
        // the selected one.
        if (holder is PosterViewHolder) holder.bind(list[position - offset()], position == selected)
    }

    private inner class CloseViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(TextView(parent.context).apply {
        /**
         * The close cell has the same side as a preview, so all cells of the strip line up.
         */
        layoutParams = RecyclerView.LayoutParams(PosterViewHolder.itemWidth(), PosterViewHolder.itemWidth())
        text = "\u2715"
        gravity = android.view.Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        contentDescription = parent.context.getString(R.string.posting_poster_close)
    }) {
        init {
            itemView.setOnClickListener {
                val old = selected
                selected = -1
                // selected is cleared before the callback, so selectedPosition already returns -1
                // when onPosterClosed runs.
                if (old >= 0) notifyItemChanged(old)
                listener.onPosterClosed()
            }
        }
    }

    class PosterViewHolder(parent: ViewGroup, private val adapter: PosterPreviewAdapter) : RecyclerView.ViewHolder(FrameLayout(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(itemWidth(), itemWidth())
    }) {
        private val image = VKImageView(parent.context)
        private var item: PosterPreviewItem? = null

        init {
            (itemView as FrameLayout).addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            itemView.setOnClickListener {
                // A cell with no bound item drops the tap.
                val item = item ?: return@setOnClickListener
                if (adapter.scrollEnabled) adapter.performClick(item, adapterPosition, itemView)
            }
        }

        fun bind(item: PosterPreviewItem?, isSelected: Boolean) {
            this.item = item
            // When no item is bound, the background falls back to gray.
            image.setBackgroundColor(item?.color ?: Color.GRAY)
            // load gets the url of the widest size, or null when there is no item or the item has
            // no sizes.
            image.load(item?.sizes?.maxByOrNull { it.width }?.url)
            // The marked cell gets a 2 dp border drawn as a foreground over the image, and other
            // cells have theirs cleared.
            itemView.foreground = if (isSelected) GradientDrawable().apply { setStroke(Screen.dp(2), Color.parseColor("#2688EB")) } else null
            itemView.isSelected = isSelected
        }

        companion object {
            /** The side of a preview cell. */
            @JvmStatic
            fun itemWidth(): Int = Screen.dp(56)
        }
    }

    companion object {
        private const val TYPE_CLOSE = 0
        private const val TYPE_POSTER = 1
    }
}
