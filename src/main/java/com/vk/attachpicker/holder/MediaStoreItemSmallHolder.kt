/*
 * Builds its views in code: a FrameLayout row 120dp high holding a full-size image and a 28dp
 * label in the top-end corner. bind stores the entry and position for the label's tap handler, and
 * shows the entry's pick number from SelectionContext. A tap toggles the pick and refreshes the
 * whole adapter, so every label's number is redrawn.
 */
package com.vk.attachpicker.holder

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.attachpicker.SelectionContext
import com.vk.core.util.Screen
import com.vk.extensions.setVisible
import com.vk.imageloader.ImageScreenSize
import com.vk.imageloader.view.VKImageView
import com.vk.mediastore.system.MediaStoreEntry

/**
 * A photo or video of the gallery's grid: its picture, and its number in the pick while picked.
 * A tap on the number's corner picks it or takes it out of the pick ([selectionContext]); in
 * [singleMode] there is no corner: the tap on the picture goes to the adapter's listener.
 */
class MediaStoreItemSmallHolder(
    context: Context,
    private val selectionContext: SelectionContext,
    private val adapter: RecyclerView.Adapter<*>,
    private val singleMode: Boolean
) : RecyclerView.ViewHolder(FrameLayout(context)) {

    private val imageView = VKImageView(context)
    private val checkView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.argb(0x99, 0, 0, 0))
    }
    private var entry: MediaStoreEntry? = null
    private var position = 0

    init {
        val root = itemView as FrameLayout
        root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(120))
        root.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val size = Screen.dp(28)
        root.addView(checkView, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END))
        // In single mode the label stays hidden, so no tap in this holder changes the pick.
        checkView.setVisible(!singleMode)
        checkView.setOnClickListener {
            // A tap before the first bind does nothing.
            val entry = entry ?: return@setOnClickListener
            selectionContext.toggle(position, entry)
            // All rows rebind, because taking one entry out renumbers every entry picked after it.
            adapter.notifyDataSetChanged()
        }
    }

    fun bind(position: Int, entry: MediaStoreEntry) {
        this.position = position
        this.entry = entry
        imageView.load(entry.uri, ImageScreenSize.MID, null, null)
        val number = selectionContext.getNumber(entry)
        // getNumber returns 0 for an entry that is not picked, shown as an empty label; the second
        // pick shows 2.
        checkView.text = if (number > 0) number.toString() else ""
        // The row's selected state follows the pick.
        itemView.isSelected = number > 0
        itemView.contentDescription = entry.uri.lastPathSegment
    }
}
