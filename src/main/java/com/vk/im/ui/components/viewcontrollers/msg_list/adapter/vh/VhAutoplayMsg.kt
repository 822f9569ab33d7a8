/*
 * Wraps a message-part holder in a message row and exposes its video surface to the autoplayer by
 * implementing VideoAutoPlayer.AutoPlayVideoHolder. The factory inflates the from-user message
 * layout and passes it, with the part holder, to the VhMsg base.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartDocPreviewHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartVideoHolder
import com.vk.im.ui.lazy.VideoAutoPlayer
import com.vk.libvideo.VideoUI

class VhAutoplayMsg(view: View, private val holder: MsgPartHolderBase<*>) : VhMsg(view, holder), VideoAutoPlayer.AutoPlayVideoHolder {

    /**
     * Chooses by the part holder's runtime type: video parts use autoPlayer and doc previews use
     * videoPlayer. A null player or any other holder type gives null, so there is nothing to
     * autoplay.
     */
    override fun getVideoUI(): VideoUI? {
        return when (holder) {
            is MsgPartVideoHolder -> holder.autoPlayer?.videoUi
            is MsgPartDocPreviewHolder -> holder.videoPlayer?.videoUi
            else -> null
        }
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, root: ViewGroup, holder: MsgPartHolderBase<*>): VhAutoplayMsg {
            val view = inflater.inflate(R.layout.vkim_msg_list_item_msg_from_user, root, false)
            return VhAutoplayMsg(view, holder)
        }
    }
}
