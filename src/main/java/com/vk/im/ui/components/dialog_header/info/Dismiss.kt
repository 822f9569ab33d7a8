/*
 * RxJava Action that hides the popup's progress indicator when run.
 */
package com.vk.im.ui.components.dialog_header.info

import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import io.reactivex.functions.Action

internal class Dismiss(private val popup: PopupVc) : Action {

    override fun run() {
        popup.common.hideProgress()
    }
}
