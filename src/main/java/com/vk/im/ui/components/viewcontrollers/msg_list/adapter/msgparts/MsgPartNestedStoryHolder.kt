/*
 * Shows a story nested in a message as one of two child views: an available-story row with an
 * icon, a title and a subtitle, or an expired-story snippet. onBind lets the base story holder
 * bind first. It then checks isVisibleTo, binds and shows one of the two views, and hides the
 * other. getPartView uses the same check to choose which view stands for the attach. Clicks on the
 * root go to the adapter callback with the current msg, nestedMsg and attach.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.util.getAttrColor
import com.vk.extensions.onClick
import com.vk.extensions.onLongClick
import com.vk.extensions.setVisible
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.msg.MsgPartExpiredStorySnippet
import com.vk.im.ui.views.msg.MsgPartIconTwoRowView

class MsgPartNestedStoryHolder(
) : MsgPartBaseStoryHolder() {

    private lateinit var view: View
    private lateinit var expiredStoryView: MsgPartExpiredStorySnippet
    private lateinit var availableStoryView: MsgPartIconTwoRowView

    /**
     * Read from the inflated root, so it can only be used after inflateView.
     */
    override val context: Context
        get() = view.context

    private fun bindAvailableStory(args: MsgPartHolderBindArgs) {
        availableStoryView.setTitleText(formatStoryName(args, UserNameCase.NOM))
        availableStoryView.setSubtitleText(view.context.getString(R.string.vkim_msg_story_single))
    }

    /**
     * The expired text uses the author name in the genitive case, while the available title uses
     * the nominative.
     */
    private fun bindExpiredStory(args: MsgPartHolderBindArgs) {
        val authorName = formatStoryName(args, UserNameCase.GEN)
        expiredStoryView.setText(makeStorySpannable(authorName, context.getAttrColor(R.attr.text_secondary)))
    }

    override fun getPartView(localId: Int): View? {
        val attach = attach
        // Returns a view only when the bound attach has the requested localId and bind arguments
        // exist. For example, with attach localId 5, a request for 5 gives the icon view if the
        // story is visible and the expired view if not, while a request for 7 gives null.
        return if (attach != null && attach.localId == localId) {
            bindArgs?.let {
                if (isVisibleTo(it)) {
                    availableStoryView.iconView
                } else {
                    expiredStoryView
                }
            }
        } else {
            null
        }
    }

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        view = inflater.inflate(R.layout.vkim_msg_part_nested_story, parent, false)
        expiredStoryView = view.findViewById(R.id.expired_story_view)
        availableStoryView = view.findViewById(R.id.available_story_view)

        view.onClick {
            adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
        }

        view.onLongClick {
            // Returns false when no callback is set, which leaves the long press unconsumed.
            if (adapterCallback != null) {
                adapterCallback?.onNestedAttachMenu(msg!!, nestedMsg, attach!!)
                true
            } else {
                false
            }
        }

        return view
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        applyColors(availableStoryView, colors)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        super.onBind(args)

        val isVisibleTo = isVisibleTo(args)
        if (isVisibleTo) {
            bindAvailableStory(args)
        } else {
            bindExpiredStory(args)
        }
        expiredStoryView.setVisible(!isVisibleTo)
        availableStoryView.setVisible(isVisibleTo)
    }
}
