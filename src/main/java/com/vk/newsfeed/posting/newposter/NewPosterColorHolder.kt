/*
 * Builds a palette cell in code: a 40 dp square FrameLayout with a 32 dp oval swatch centred in
 * it. Binding paints the swatch with the colour int. setChecked, which the adapter calls on each
 * bind, changes the swatch's border width and colour and the view's selected state. A tap reports
 * the colour and adapter position first to the selection provider and then to the click listener.
 */
package com.vk.newsfeed.posting.newposter

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.vk.attachpicker.base.SingleChoiceSelectionProvider
import com.vk.core.util.ItemClickListener
import com.vk.core.util.Screen
import com.vtosters.lite.ui.holder.RecyclerHolder

/**
 * A colour of the poster editor's palette: a round swatch, ringed when it is the selected one.
 * A tap selects it and hands the colour to the click listener.
 */
class NewPosterColorHolder(
    parent: ViewGroup,
    private val clickListener: ItemClickListener<Int>,
    private val selection: SingleChoiceSelectionProvider<Int, NewPosterColorHolder>
) : RecyclerHolder<Int>(FrameLayout(parent.context)) {

    private val swatch = GradientDrawable().apply { shape = GradientDrawable.OVAL }
    private val swatchView = ImageView(parent.context).apply { setImageDrawable(swatch) }

    init {
        val size = Screen.dp(32)
        // For example, the 32 dp swatch plus 8 dp gives a 40 dp cell, which leaves 4 dp around the
        // swatch on each side.
        itemView.layoutParams = RecyclerView.LayoutParams(size + Screen.dp(8), size + Screen.dp(8))
        (itemView as FrameLayout).addView(swatchView, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
        itemView.setOnClickListener {
            // A null item means nothing has been bound yet, and the tap then ends without
            // selecting or reporting.
            val color = item ?: return@setOnClickListener
            // With NewPosterColorListAdapter as the provider, select stores the position and
            // refreshes every row before the listener runs, so the listener already sees the new
            // selection.
            selection.select(color, adapterPosition, this)
            clickListener.onItemClick(color, adapterPosition)
        }
    }

    override fun onBind(item: Int) {
        swatch.setColor(item)
    }

    fun setChecked(checked: Boolean) {
        // Checked swatches get a 3 dp border and the rest get 1 dp, each in its own fixed ARGB
        // colour.
        swatch.setStroke(if (checked) Screen.dp(3) else Screen.dp(1), if (checked) 0xff3f8ae0.toInt() else 0x33000000)
        itemView.isSelected = checked
    }
}
