/*
 * Call-menu handler for the header: it tells the callback, if one is set, whether a video call was
 * picked, and then always hands the action to the view.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.info

import com.vk.im.ui.components.common.DialogAction

internal class DialogHeaderInfoVcOnMenuCallClick(private val vc: DialogHeaderInfoVc) : (DialogAction) -> Unit {
    override fun invoke(action: DialogAction) {
        vc.callback?.let {
            it.onCallClick(action == DialogAction.VIDEO_BTN_VIDEO_CALL || action == DialogAction.AUDIO_BTN_VIDEO_CALL)
        }
        // The callback is notified before the call itself is handled; isVideo is true for either
        // video-call button.
        vc.handleCallAction(action)
    }
}
