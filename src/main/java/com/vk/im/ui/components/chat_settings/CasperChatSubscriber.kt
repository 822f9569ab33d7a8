/*
 * When a subscription starts, shows a progress dialog on the component's view controller, if one
 * exists.
 */
package com.vk.im.ui.components.chat_settings

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class CasperChatSubscriber(val component: ChatSettingsComponent) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        component.vc?.showProgressDialog {
            // The dialog's callback disposes the stored subscription and clears the field.
            component.casperDisposable?.dispose()
            component.casperDisposable = null
        }
    }
}
