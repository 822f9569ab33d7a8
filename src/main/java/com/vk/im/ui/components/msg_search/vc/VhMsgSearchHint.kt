/*
 * View holder for the search header item. It reads neither its model nor its callback. Each bind
 * hides the view and then calls fadeIn, so the header restarts that sequence every time it is
 * bound.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.extensions.fadeIn
import com.vk.extensions.setVisible
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

@Suppress("FunctionName")
internal class VhMsgSearchHint private constructor(
        view: View,
        callback: VcCallback
) : ListItemViewHolder<MsgSearchHeaderItem>(view) {

    companion object Factory {

        fun create(
                inflater: LayoutInflater,
                parent: ViewGroup,
                callback: VcCallback
        ): VhMsgSearchHint = VhMsgSearchHint(
                inflater.inflate(R.layout.vkim_msg_search_hint, parent, false),
                callback)
    }

    /**
     * The model is ignored, so every header item looks the same.
     */
    override fun bind(models: MsgSearchHeaderItem) {
        itemView.setVisible(false)
        itemView.fadeIn()
    }
}
