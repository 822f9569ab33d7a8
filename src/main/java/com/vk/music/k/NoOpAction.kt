/*
 * Action that does nothing, used as the completion callback after saving suggestions.
 */
package com.vk.music.k

import io.reactivex.functions.Action

internal object NoOpAction : Action {
    override fun run() {

    }
}
