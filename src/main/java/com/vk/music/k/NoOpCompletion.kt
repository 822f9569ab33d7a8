/*
 * Action that does nothing, used as the completion callback after clearing preferences.
 */
package com.vk.music.k

import io.reactivex.functions.Action

internal object NoOpCompletion : Action {
    override fun run() {

    }
}
