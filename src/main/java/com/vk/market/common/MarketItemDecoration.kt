/*
 * Draws themed gaps between goods grid cells. A type provider classifies each adapter position:
 * divider items get one divider height of space above, footers get two, and the last adapter item
 * also gets bottom spacing. getItemOffsets reserves this space and onDraw paints it with one color
 * drawable. Without a type provider, nothing is reserved or drawn.
 */
package com.vk.market.common

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen

internal class MarketItemDecoration: RecyclerView.ItemDecoration() {

    interface ItemTypeProvider {
        fun getItemType(position: Int): Int
    }

    // resource id of the divider color
    private var decorationColor: Int = R.attr.cards_deepest_background
    /**
     * The color is resolved once, when the decoration is created.
     */
    private var divider: ColorDrawable = ColorDrawable(VKThemeHelper.resolveColor(decorationColor))
    private var typeProvider: ItemTypeProvider? = null
    private val dividerHeight: Int = Screen.dp(8)
    private val bottomSpacing: Int = Screen.dp(32)

    companion object {
        private const val TYPE_DIVIDER = 1
        private const val TYPE_FOOTER = 2
    }


    fun setTypeProvider(typeProvider: ItemTypeProvider?) {
        this.typeProvider = typeProvider
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Offsets are added to a zeroed rect. For example, a footer that is also the last item
        // gets 16dp on top and 32dp at the bottom.
        outRect.set(0, 0, 0, 0)
        val position = parent.getChildAdapterPosition(view)

        typeProvider?.apply {
            val itemType = this.getItemType(position)
            when(itemType) {
                TYPE_DIVIDER -> {
                    outRect.top += dividerHeight
                }

                TYPE_FOOTER -> {
                    outRect.top += 2 * dividerHeight
                }
            }

            val childCount = parent.adapter?.itemCount ?: 0
            // Compared with the adapter's item count, so only the very last adapter item gets the
            // bottom spacing, not the last visible cell.
            if(childCount - 1 == position) {
                outRect.bottom += bottomSpacing
            }
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val lm: RecyclerView.LayoutManager = parent.layoutManager ?: return
        typeProvider ?: return

        val childCount: Int = lm.childCount
        for(i in 0 until childCount) {
            val view: View  = lm.getChildAt(i) ?: continue

            val childPosition: Int = lm.getPosition(view)
            val left: Int = view.left
            val right: Int = view.right
            // Top includes translationY, so the painted bar follows a child while it is being
            // animated.
            val top: Int = view.top + view.translationY.toInt()

            typeProvider!!.let {
                val itemType: Int = it.getItemType(childPosition)
                when(itemType) {
                    TYPE_DIVIDER -> {
                        divider.setBounds(left, top - dividerHeight, right, top)
                        divider.draw(canvas)
                    }
                    TYPE_FOOTER -> {
                        divider.setBounds(left, top - dividerHeight, right, top)
                        divider.draw(canvas)
                    }
                    else -> {
                        //Nothing
                    }
                }

                // The last laid-out child, which need not be the last adapter item, gets a fill
                // from its bottom edge down to the parent's bottom.
                if(i == lm.childCount - 1) {
                    divider.setBounds(left, view.bottom, right, parent.bottom)
                    divider.draw(canvas)
                }
            }
        }
    }
}
