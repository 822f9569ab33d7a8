/*
 * Shows one dialogs filter as a list row with an icon, a label and a selection mark, and passes
 * taps on the row to a callback. The adapter calls bind with the filter and callback, and calls
 * unbind when the row is recycled. The one click listener set in init reads whichever filter and
 * callback are stored when the tap happens, so a row that is unbound or was bound with a null
 * callback ignores taps.
 */
package com.vk.im.ui.components.viewcontrollers.popup.dialogs_filter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.layoutInflater
import com.vk.extensions.onClick
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.R
class DialogFilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): DialogFilterViewHolder {
            val context = parent.context
            val view = context.layoutInflater().inflate(R.layout.vkim_dialogs_toolbar_filters_item, parent, false)
            return DialogFilterViewHolder(view)
        }
    }

    private val iconView = itemView.findViewById<ImageView>(R.id.icon)

    private val labelView = itemView.findViewById<TextView>(R.id.label)

    private val selectionView = itemView.findViewById<ImageView>(R.id.selection)

    private var filter: DialogsFilter? = null

    private var onFilterClick: ((DialogsFilter) -> Unit)? = null

    /**
     * The listener is attached once per holder and takes nothing from bind, so rebinding only has
     * to swap the two fields.
     */
    init {
        itemView.onClick { view ->
            val filter = this.filter
            val onFilterClick = this.onFilterClick
            if (filter != null && onFilterClick != null) {
                onFilterClick(filter)
            }
        }
    }

    fun bind(filter: DialogsFilter, selected: Boolean, onFilterClick: ((DialogsFilter) -> Unit)?) {
        this.filter = filter
        this.onFilterClick = onFilterClick

        val context = itemView.context
        val iconId: Int
        val titleId: Int
        // Only ALL and UNREAD are mapped here; any other filter value throws, so a filter list
        // that contains another value crashes on bind.
        when (filter) {
            DialogsFilter.ALL -> {
                iconId = R.drawable.ic_message_outline_28
                titleId = R.string.vkim_dialogs_header_filter_all
            }
            DialogsFilter.UNREAD -> {
                iconId = R.drawable.ic_message_unread_outline_28
                titleId = R.string.vkim_dialogs_header_filter_unread
            }
            else -> throw UnsupportedOperationException("Unsupported filter: $filter")
        }
        itemView.contentDescription = context.getString(titleId)
        iconView.setImageResource(iconId)
        labelView.setText(titleId)
        // INVISIBLE rather than GONE keeps the mark's space, so the label does not shift when the
        // selection changes.
        selectionView.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }

    fun unbind() {
        filter = null
        onFilterClick = null
    }
}
