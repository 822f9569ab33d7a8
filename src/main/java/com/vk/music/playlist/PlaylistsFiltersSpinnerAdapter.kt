/*
 * Adapts a fixed list of FilterItem to a Spinner, with two row kinds. getView builds the closed
 * spinner's row, and getDropDownView builds the open list's rows from another layout. Both pass
 * convertView, position, type and item to a ViewHolder base, and the private holders supply
 * createView and bindView. Each row's text is the item's title. The closed row may also carry an
 * icon, and dropdown rows get theme colours.
 */
package com.vk.music.playlist

import android.content.Context
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SpinnerAdapter
import android.widget.TextView
import com.vk.attachpicker.widget.ViewHolder
import com.vk.core.extensions.TextViewExt
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper

/**
 * The item list is fixed. Observer registration is ignored, so nothing tells the spinner about
 * changes to the list.
 */
class PlaylistsFiltersSpinnerAdapter(
    private val items: List<FilterItem>
) : SpinnerAdapter {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the holder stored in the view's tag. A tagged convertView must come from this
        // method, since a holder of the other type would fail the cast.
        val holder = if (convertView != null && convertView.tag != null) {
            convertView.tag as DropItemHolder
        } else {
            DropItemHolder()
        }
        return holder.getView(
            parent?.context,
            convertView,
            position,
            getItemViewType(position),
            getItem(position)
        )
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
    }

    override fun getCount(): Int =
        items.size

    /**
     * Matches the constant type 0 from getItemViewType, which both view methods pass on to their
     * holder.
     */
    override fun getViewTypeCount(): Int = 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = if (convertView != null && convertView.tag != null) {
            convertView.tag as ItemHolder
        } else {
            // The drop arrow appears only when there is more than one filter to choose from; 0
            // means no icon. The choice is fixed when the holder is created, so reused views keep
            // their first icon.
            ItemHolder(if (items.size > 1) R.drawable.vk_cut_drop_ic_16 else 0)
        }
        return holder.getView(
            parent?.context,
            convertView,
            position,
            getItemViewType(position),
            getItem(position)
        ) as TextView
    }

    override fun getItemViewType(position: Int): Int = 0

    override fun isEmpty(): Boolean =
        items.isEmpty()

    /**
     * A position outside 0 until getCount throws, as List.get does.
     */
    override fun getItem(position: Int): FilterItem =
        items[position]

    /**
     * The filter code serves as the id. Ids are not reported as stable, and two entries with the
     * same code get the same id.
     */
    override fun getItemId(position: Int): Long =
        items[position].filter.toLong()

    override fun hasStableIds(): Boolean =
        false


    /**
     * styleRes holds the icon's drawable resource, or 0 for none, as passed by getView.
     */
    private class ItemHolder(private val styleRes: Int) :
        ViewHolder<FilterItem>() {
        /**
         * Set in createView and read in bindView. While it is null, bindItemText does nothing.
         */
        private var textView: TextView? = null

        override fun createView(context: Context?, parent: Int): View {
            // Inflated with no parent, so root layout params from the XML are not applied. The
            // layout's root must be a TextView or the cast throws.
            val view = LayoutInflater.from(context!!).inflate(R.layout.playlists_filters_item_base, null).apply {
                textView = this as TextView
            }
            // Under the Milkshake theme the icon is tinted with the separator colour. Otherwise it
            // is drawn in its own colours.
            if (MilkshakeHelper.isEnabled()) {
                TextViewExt.setIconTinted(
                    view as TextView,
                    styleRes,
                    VKThemeHelper.resolveTint(R.attr.separator_common)
                )
            } else {
                TextViewExt.setIcon(
                    view as TextView, styleRes
                )
            }
            return view
        }

        /**
         * Only the item's title is applied to the row.
         */
        override fun bindView(
            context: Context?,
            parent: Int,
            layout: Int,
            data: FilterItem?
        ) {
            bindItemText(data, textView)
        }
    }

    private class DropItemHolder :
        ViewHolder<FilterItem>() {
        private var textView: TextView? = null

        /**
         * Unlike ItemHolder, the dropdown row gets no icon; its colours are set in bindView.
         */
        override fun createView(context: Context?, parent: Int): View {
            // As in ItemHolder, the layout root must be a TextView.
            return LayoutInflater.from(context!!).inflate(R.layout.playlists_filters_item_dropdown_base, null).apply {
                textView = this as TextView
            }
        }

        override fun bindView(
            context: Context?,
            parent: Int,
            layout: Int,
            data: FilterItem?
        ) {
            bindItemText(data, textView)
            // Colours are set on every bind, so the dropdown rows follow the current theme even
            // when recycled.
            textView?.setTextColor(VKThemeHelper.resolveColor(R.attr.content_placeholder_text))
            textView?.setBackgroundColor(VKThemeHelper.resolveColor(R.attr.background_content))
        }
    }

    companion object {

        /**
         * A null item leaves the previous text in place rather than clearing it.
         */
        private fun bindItemText(data: FilterItem?, textView: TextView?) = data?.let {
            // A non-null item with a null title clears the text, since setText(null) shows empty
            // text.
            textView?.text = it.title
        }
    }
}
