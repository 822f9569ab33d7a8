/*
 * Shows an event attachment as a snippet card with an image, the event name, an optional start
 * time and an address. Taps and long taps hand the outer message, the nested message and the
 * attachment to the adapter callback. Colours come from the shared snippet colour helper.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.extensions.onClick
import com.vk.core.util.TimeUtils
import com.vk.core.util.resolveDimenPx
import com.vk.im.engine.models.attaches.AttachEvent
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.drawables.RoundCornerColorDrawable
import com.vk.im.ui.views.msg.MsgPartSnippetView

internal class MsgPartEventHolder : MsgPartHolderBase<AttachEvent>() {
    private lateinit var snippetView: MsgPartSnippetView
    private lateinit var context: Context

    override fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        context = parent.context
        val resources = context.resources
        snippetView = layoutInflater.inflate(R.layout.vkim_msg_part_event, parent, false) as MsgPartSnippetView
        // The placeholder uses the small part corner radius resolved from the theme, so it matches
        // the rounded snippet image it stands in for.
        val radius = context.resolveDimenPx(R.attr.im_msg_part_corner_radius_small)
        val placeholder: Drawable = RoundCornerColorDrawable(resources.getColor(R.color.vkim_msg_part_placeholder), radius)
        snippetView.setImagePlaceholder(placeholder)
        snippetView.onClick {
            val callback = adapterCallback
            if (callback != null) {
                // msg!! and attach!! assume a bind has already happened before any tap arrives.
                callback.onNestedAttachClick(msg!!, nestedMsg, attach!!)
            }
        }
        snippetView.setOnLongClickListener(View.OnLongClickListener {
            val callback = adapterCallback
            if (callback != null) {
                callback.onNestedAttachMenu(msg!!, nestedMsg, attach!!)
            }
            // The long press is always reported as consumed, even when no callback is set.
            true
        })
        return snippetView
    }

    override fun onBubbleColorsChanged(bubbleColors: BubbleColors) {
        applySnippetColors(snippetView, bubbleColors)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        // With no attachment bound, the view keeps whatever it showed before.
        val event = attach ?: return
        snippetView.setImages(null, event.remoteImageList)
        snippetView.setTitle(event.name, 1)
        // Only a positive timestamp is shown; zero or a negative value leaves the subtitle empty.
        // For example, timeMs 90_000 becomes 90 seconds before formatting.
        val time = if (event.timeMs > 0L) TimeUtils.formatTime(event.timeMs.toSeconds()) else null
        snippetView.setSubtitle(time, 1)
        snippetView.setCaptionText(event.address)
        bindTimeView(args, snippetView)
    }

    /**
     * Integer division drops the remaining milliseconds, so 1_500L becomes 1.
     */
    private fun Long.toSeconds() = (this / 1000L).toInt()
}
