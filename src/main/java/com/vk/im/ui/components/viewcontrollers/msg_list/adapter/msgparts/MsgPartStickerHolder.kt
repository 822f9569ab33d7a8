/*
 * Shows a sticker attachment with a time label over it in a message row. create inflates the
 * layout up front, and the constructor looks up the views and wires the clicks, so inflateView
 * only returns rootView. onBind sets the border, animation loader, sticker content, selection
 * filter, animation state and time text. updateTimeBackground then recolors the time label's
 * GradientDrawable depending on the wallpaper and the bubble.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.ColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vk.core.extensions.setClickListener
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.getAttrColor
import com.vk.core.util.getColorCompat
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable
import com.vk.im.ui.views.MsgImageSelectionColorFilter
import com.vk.im.ui.views.sticker.ImStickerView
import com.vk.im.ui.views.sticker.StickerAnimationState

class MsgPartStickerHolder(private val rootView: View) : MsgPartHolderBase<AttachSticker>() {

    private val context: Context = rootView.context

    private val stickerView = rootView.findViewById<ImStickerView>(R.id.image)

    private val timeView = rootView.findViewById<TextView>(R.id.time)

    /**
     * Captured once at construction so the original colors can be restored after the wallpaper
     * branch sets white text.
     */
    private val timeTextColors = timeView.textColors

    /**
     * Lazy, so the filter is created only the first time a selected message is bound.
     */
    private val selectionColorFilter: ColorFilter by lazy {
        MsgImageSelectionColorFilter(context)
    }

    init {
        stickerView.setPlaceholder(MsgImagePlaceholderDrawable(context))
        stickerView.setClickListener {
            adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
        }
        stickerView.setOnLongClickListener {
            // The long click counts as handled unless the safe call yields null, which it does
            // when adapterCallback is null.
            adapterCallback?.onNestedAttachMenu(msg!!, nestedMsg, attach!!) != null
        }
    }

    override fun onStickerStateChanged(state: StickerAnimationState) {
        stickerView.setAnimationState(state)
    }

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return rootView
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        // && binds tighter than ||. The border appears for wallpaper with an ungrouped message,
        // for a message with a story attach, or in the dark theme. For example, wallpaper on,
        // grouped, no story, light theme gives no border.
        val withBorder = args.hasWallpaper && !args.isGrouped || (args.msg as? WithUserContent)?.hasAttach(
            AttachStory::class.java) ?: false || VKThemeHelper.isDarkTheme()
        stickerView.setWithBorder(withBorder)
        stickerView.setAnimationLoader(args.stickerAnimationLoader)
        // When the sticker finishes loading, it is written back into attach and reported through
        // onStickerLoaded, so later binds reuse the loaded sticker.
        stickerView.bind(attach?.sticker!!) { sticker ->
            attach?.sticker = sticker
            args.callback?.onStickerLoaded(args.msg, sticker)
        }
        stickerView.colorFilter = if (args.selected) selectionColorFilter else null
        stickerView.setAnimationState(args.stickerAnimationState)
        bindTimeText(args, timeView)
        updateTimeBackground(args)
    }

    /**
     * Does nothing if the time view's background is not a GradientDrawable.
     */
    private fun updateTimeBackground(args: MsgPartHolderBindArgs) {
        (timeView.background as? GradientDrawable)?.let { background ->
            if (args.hasWallpaper) {
                background.alpha = 255
                background.color = ColorStateList.valueOf(context.getColorCompat(R.color.vkim_msg_part_time_contrast_bg))
                timeView.setTextColor(context.getColorCompat(R.color.white))
            } else {
                // Without wallpaper the background alpha is 229 rather than the 255 used with
                // wallpaper, and the text goes back to the captured colors.
                background.alpha = 229
                timeView.setTextColor(timeTextColors)
                // args.msg must be a MsgFromUser, otherwise this cast throws a ClassCastException.
                val msg = args.msg as MsgFromUser
                if (msg.hasBubble()) {
                    val colorAttr = if (!args.hasWallpaper) R.attr.im_bg_chat
                    else if (args.msg.isIncoming) R.attr.im_bubble_incoming
                    else R.attr.im_bubble_outgoing
                    background.color = ColorStateList.valueOf(context.getAttrColor(colorAttr))
                } else {
                    background.color = ColorStateList.valueOf(context.getAttrColor(R.attr.im_bg_chat))
                }
            }
        }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): MsgPartStickerHolder {
            val rootView = inflater.inflate(R.layout.vkim_msg_part_sticker, parent, false)
            return MsgPartStickerHolder(rootView)
        }
    }
}
