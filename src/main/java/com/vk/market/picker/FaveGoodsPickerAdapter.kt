/*
 * RecyclerView adapter for a grid of fave goods with an optional header row. This class owns the
 * list and maps adapter positions to list indexes, shifting by one when the header is on, while a
 * GoodsPickerAdapter helper creates and binds the good views. The header only appears once at
 * least one good is present, and getSpanSize gives it 2 spans against 1 per good.
 */
package com.vk.market.picker

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.setAll
import com.vk.extensions.inflate
import com.vk.extensions.setClickListener
import com.vk.market.common.GoodViewModel
import com.vk.market.common.BaseGoodsAdapter

class FaveGoodsPickerAdapter(
        private val onItemClick: (GoodViewModel) -> Unit,
        private val onHeaderClick: (() -> Unit)? = null,
        private val hasHeader: Boolean = false
) : BaseGoodsAdapter<FaveGoodViewModel, RecyclerView.ViewHolder>() {

    private val items = mutableListOf<FaveGoodViewModel>()
    private val pickerAdapter = GoodsPickerAdapter()


    /**
     * With hasHeader and 3 goods the count is 4; with no goods it is 0, so an empty list never
     * shows a lone header.
     */
    override fun getItemCount(): Int = if (hasHeader && items.isNotEmpty()) items.size + 1 else items.size

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the header whenever hasHeader is set; getItemCount keeps position 0 out of
        // range while the list is empty.
        return if (position == 0 && hasHeader) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
    }

    override fun clear() {
        this.items.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends; the inserted range starts at the old adapter count (the header comes with the
     * first items).
     */
    override fun addItems(items: List<FaveGoodViewModel>) {
        val oldCount = itemCount
        this.items.addAll(items)
        // Example: header on and list empty, adding 3 goods moves the count from 0 to 4, so 4 rows
        // are inserted at 0, header included.
        notifyItemRangeInserted(oldCount, itemCount - oldCount)
    }

    override fun setItems(items: List<FaveGoodViewModel>) {
        // Replaces the whole list, so every row is redrawn.
        this.items.setAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows carry no data and are not bound.
        when (getItemViewType(position)) {
            VIEW_TYPE_ITEM -> {
                val item = items[itemIndex(position)]
                pickerAdapter.bindViewHolder(holder as GoodsPickerViewHolder, item)
            }
        }
    }

    // Adapter positions are shifted by one when the header row is shown.
    private fun itemIndex(position: Int): Int = if (hasHeader) position - 1 else position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM -> pickerAdapter.createViewHolder(parent) {
                // The callback's value goes through itemIndex, so it is handled as an adapter
                // position and shifted past the header.
                onItemClick(items[itemIndex(it)])
            }
            // A header click runs onHeaderClick if one was given and does nothing otherwise.
            VIEW_TYPE_HEADER -> parent.inflate(R.layout.market_item_fave_picker_header, false).apply {
                setClickListener {
                    onHeaderClick?.invoke()
                }
            }.let(::HeaderViewHolder)
            else -> throw IllegalArgumentException("Unknown viewType $viewType, dataSize:${items.size}, hasHeader: $hasHeader")
        }
    }

    fun getSpanSize(position: Int): Int =
        when (getItemViewType(position)) {
            VIEW_TYPE_ITEM -> 1
            VIEW_TYPE_HEADER -> 2
            else -> throw IllegalArgumentException("Invalid position $position, dataSize:${items.size}, hasHeader: $hasHeader")
        }
    
    companion object {
        /**
         * Any other view type makes onCreateViewHolder and getSpanSize throw.
         */
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_ITEM = 2
    }
}
