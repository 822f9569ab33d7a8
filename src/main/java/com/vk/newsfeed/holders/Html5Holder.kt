/*
 * Hosts a pooled HTML5 ad view inside a feed row whose height comes from an invisible aspect-ratio
 * layout. Binding only sets that ratio. The HTML5 view is borrowed from the pool on attach,
 * swapped when it holds a different entry, and removed on detach or recycle. Pause and resume
 * reach the view only while an entry is set.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.vk.dto.newsfeed.entries.Html5Entry
import com.vk.extensions.dpToPx
import com.vk.extensions.setViewFlag
import com.vk.log.L
import com.vk.newsfeed.html5.Html5View
import com.vk.newsfeed.html5.Html5ViewPool
import com.vk.newsfeed.html5.SimpleRatioFrameLayout

class Html5Holder(parent: ViewGroup, private val viewPool: Html5ViewPool?) : BaseNewsEntryHolder<Html5Entry>(createLayout(parent), parent) {
    private val htmlWidth = getContentWidth(parent.context)
    private val container: FrameLayout = itemView as FrameLayout
    /**
     * Stays invisible but still takes part in layout, so its width and ratio set the row's height.
     */
    private val ratioLayout = SimpleRatioFrameLayout(parent.context)
    private var htmlView: Html5View? = null

    init {
        ratioLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        ratioLayout.orientation = LinearLayout.HORIZONTAL
        ratioLayout.setViewFlag(1)
        ratioLayout.maxWidth = htmlWidth
        ratioLayout.setRatio(16f / 9f)
        ratioLayout.visibility = View.INVISIBLE
        container.addView(ratioLayout)
    }

    private fun attachHtmlView() {
        val entry = entry ?: return
        // A pooled view may still sit in another parent, and Android throws when adding a view
        // that already has one, so it is removed from that parent first.
        htmlView = viewPool?.getView(parent.context, entry as Html5Entry)?.apply {
            val viewParent = parent
            if (viewParent != null) {
                L.warn("The specified child already has a parent.")
            }
            (viewParent as? ViewGroup)?.removeView(this)
        }?.also {
            // Index 0 places the HTML5 view before the ratio layout in the container's child
            // order.
            container.addView(it, 0)
        }
    }

    private fun detachHtmlView() {
        htmlView?.also {
            (itemView as? ViewGroup)?.removeView(it)
        }
        htmlView = null
    }

    override fun bind(entry: Html5Entry) {
        entry?.apply {
            // A zero ratio falls back to 16:9, about 1.78, and a ratio of 1.0 would make a square
            // area.
            val ratio = if (frame.ratio != 0f) frame.ratio else 16f / 9f
            ratioLayout.setRatio(ratio)
        }
    }

    fun recycle() {
        detachHtmlView()
        // With the entry cleared, onAttach, onPause and onResume do nothing until an entry is set
        // again.
        entry = null
    }

    fun onDetach() {
        detachHtmlView()
    }

    fun onAttach() {
        val entry = entry ?: return
        if (htmlView == null) {
            attachHtmlView()
        } else {
            // If the attached view reports no item, it is kept as it is.
            htmlView?.item?.let {
                if (it != entry) {
                    detachHtmlView()
                    attachHtmlView()
                }
            }
        }
    }

    fun onPause() {
        if (entry != null) {
            htmlView?.pause()
        }
    }

    fun onResume() {
        if (entry != null) {
            htmlView?.playOrResume()
        }
    }

    companion object {
        private fun createLayout(parent: ViewGroup): FrameLayout {
            val layout = FrameLayout(parent.context)
            layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layout.minimumHeight = layout.resources.dpToPx(20f)
            return layout
        }
    }
}
