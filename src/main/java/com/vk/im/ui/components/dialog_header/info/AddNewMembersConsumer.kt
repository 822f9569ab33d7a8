/*
 * Shows loading on the popup when given a Disposable, with a cancel action that disposes the
 * Disposable held in the shared ref.
 */
package com.vk.im.ui.components.dialog_header.info

import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class AddNewMembersConsumer(
        private val popup: PopupVc,
        private val ref: Ref.ObjectRef<Disposable?>)
    : Consumer<Disposable> {

    override fun accept(t: Disposable) {
        popup.common.showLoading({
            // This reads ref.element when the cancel runs, not the argument t. If the ref is still
            // null, nothing is disposed.
            ref.element?.dispose()
        }, true)
    }
}
