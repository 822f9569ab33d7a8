/*
 * Runs the deferred part of a back press: hides the preview, then dismisses the sheet.
 */
package com.vk.im.ui.components.msg_send.picker

import android.view.View

internal class HideDelayedRunnable(private val action: BackPressAction) : Runnable {
    override fun run() {
        action.callbacks.picker.previewView?.visibility = View.INVISIBLE
        action.callbacks.picker.bottomSheet?.dismiss()
    }
}
