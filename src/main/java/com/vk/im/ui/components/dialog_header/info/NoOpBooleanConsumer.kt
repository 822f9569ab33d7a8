package com.vk.im.ui.components.dialog_header.info

import io.reactivex.functions.Consumer

/**
 * A single shared Consumer that ignores every Boolean it receives.
 */
internal object NoOpBooleanConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        // no op
    }
}
