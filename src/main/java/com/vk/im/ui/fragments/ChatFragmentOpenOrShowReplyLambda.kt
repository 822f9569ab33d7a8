/*
 * Function object that disposes the held Rx Disposable each time it is invoked.
 */
package com.vk.im.ui.fragments

import io.reactivex.disposables.Disposable

internal class ChatFragmentOpenOrShowReplyLambda(private val disposable: Disposable):
        () -> Unit {
    override fun invoke() {
        disposable.dispose()
    }
}
