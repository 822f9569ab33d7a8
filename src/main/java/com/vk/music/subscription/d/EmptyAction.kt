/*
 * An Action that does nothing, passed where subscribe requires an onComplete handler.
 */
package com.vk.music.subscription.d

import io.reactivex.functions.Action

internal object EmptyAction : Action {
    override fun run() {

    }
}
