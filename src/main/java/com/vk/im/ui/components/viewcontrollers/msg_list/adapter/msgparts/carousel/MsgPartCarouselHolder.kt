/*
 * Shows a message's carousel items as a horizontal, snapping RecyclerView inside one message part.
 * inflateView must run before onBind or scrollToPosition, because it creates the context, snap
 * helper, decoration, adapter and recycler that sit in lateinit fields. Each bind sets the
 * decoration's direction and spacing, gives the adapter fresh items, the callback and a card width
 * 20dp below maxWidth, and sets the recycler's minimum height to the tallest estimated card. Card
 * heights are estimated by measuring text with a paint, not by laying out views.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.carousel

import android.content.Context
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.vk.core.ui.viewpool.VkViewPoolProvider
import com.vk.core.util.Screen
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.components.bot_keyboard.BotKeyboardDimensionsCalculator
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import kotlin.math.ceil
import kotlin.math.min

/**
 * MsgPartHolder для carousel'а.
 */
class MsgPartCarouselHolder(
    private val adapterViewPoolProvider: VkViewPoolProvider,
    private val recyclerViewPoolProvider: VkViewPoolProvider
) : MsgPartHolderBase<Attach>() {

    private lateinit var context: Context

    private lateinit var snapHelper: SnapHelper

    private lateinit var adapter: CarouselAdapter

    private lateinit var decoration: CarouselDecoration

    private lateinit var recycler: RecyclerView

    private val textPaint: TextPaint by lazy { TextPaint() }

    /**
     * Smoothly scrolls the carousel to the given item index.
     */
    fun scrollToPosition(msg: Msg, index: Int) {
        recycler.smoothScrollToPosition(index)
    }

    /**
     * Sums the image height at a 1.625 width-to-height ratio (maxWidth 320 gives 196.9), 8dp if
     * any text exists, 2dp more when both texts exist, the text heights, the keyboard height and
     * 4dp. A null keyboard makes the !! throw NullPointerException.
     */
    private fun measureItemHeight(args: MsgPartHolderBindArgs, item: CarouselItem): Int {
        var height = 0f

        if (item.photo.hasImages()) {
            height += args.maxWidth.toFloat().div(1.625f)
        }

        // padding
        if (item.title.isNotEmpty() || item.description.isNotEmpty()) {
            height += Screen.dp(8)
        }
        if (item.title.isNotEmpty() && item.description.isNotEmpty()) {
            height += Screen.dp(2)
        }

        // text
        if (item.title.isNotEmpty()) {
            height += measureTextHeight(item.title, args.maxWidth, 15, 18)
        }
        if (item.description.isNotEmpty()) {
            height += measureTextHeight(item.description, args.maxWidth, 14, 17)
        }

        // button
        height += BotKeyboardDimensionsCalculator.INSTANCE.calculateHeight(context, item.keyboard!!)

        // padding
        height += Screen.dp(4)

        return height.toInt()
    }

    private fun measureMaxItemHeight(args: MsgPartHolderBindArgs, items: List<CarouselAdapter.CarouselListItem>): Int {
        // An empty list gives 0, otherwise the largest per-item estimate.
        return if (items.isEmpty()) 0 else items.map { measureItemHeight(args, it.item) }.max() ?: 0
    }

    /**
     * Counts lines as the single-line text width divided by the target width, rounded up and
     * capped at 4. Text 700px wide at maxWidth 320 gives ceil(2.19) = 3 lines times
     * sp(lineHeight). Word wrapping is not modelled.
     */
    private fun measureTextHeight(text: String, targetMaxWidth: Int, textSize: Int, lineHeight: Int): Int {
        textPaint.textSize = Screen.sp(textSize)
        val textWidth = textPaint.measureText(text)
        val lineCount = ceil(textWidth / targetMaxWidth)
        return (Screen.sp(lineHeight) * min(lineCount, 4f)).toInt()
    }

    private fun buildCarouselItems(args: MsgPartHolderBindArgs): List<CarouselAdapter.CarouselListItem> {
        val msg = args.msg as WithUserContent
        // A null carouselItems gives an empty list. Each item keeps its index in the message.
        val items = msg.carouselItems ?: return emptyList()
        val result = ArrayList<CarouselAdapter.CarouselListItem>()
        for ((index, item) in items.withIndex()) {
            result += CarouselAdapter.CarouselListItem(item, args.msg, index)
        }
        return result
    }

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        context = inflater.context

        // LinearSnapHelper settles the card nearest the center after a scroll or fling.
        snapHelper = LinearSnapHelper()
        decoration = CarouselDecoration(spacing = Screen.dp(4))

        adapter = CarouselAdapter(inflater, adapterViewPoolProvider.viewPool)
        recycler = RecyclerView(context)
        recycler.apply {
            itemAnimator = null
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER

            layoutManager = CarouselLayoutManager(context)
            addItemDecoration(decoration)
            // Every recycler built from the same provider reuses this pool's item views.
            setRecycledViewPool(recyclerViewPoolProvider.viewPool)
            adapter = this@MsgPartCarouselHolder.adapter
        }
        snapHelper.attachToRecyclerView(recycler)

        return recycler
    }

    @Suppress("CheckResult", "UNCHECKED_CAST")
    override fun onBind(args: MsgPartHolderBindArgs) {
        val msg = args.msg
        // Other message types return here and leave the earlier bound state in place.
        if (msg !is WithUserContent) return

        // render
        decoration.isReversed = msg.isOutgoing
        decoration.edgeSpacing = args.edgeSpacing
        decoration.startOffset = args.startOffset

        // the adapter must already hold a non-null list of carousel items
        adapter.items as List<CarouselAdapter.CarouselListItem>

        val items = buildCarouselItems(args)
        adapter.setCallback(args.callback)
        adapter.setItems(items)
        adapter.setItemWidth(args.maxWidth - Screen.dp(20))
        adapter.notifyDataSetChanged()
        // The decoration's settings may have changed above, so item offsets must be recomputed.
        recycler.invalidateItemDecorations()

        val height = measureMaxItemHeight(args, items)
        // Assigning only on change avoids a needless layout pass when the height is the same.
        if (recycler.minimumHeight != height) {
            recycler.minimumHeight = height
        }
    }
}
