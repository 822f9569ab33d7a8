/*
 * createReferrer runs once for each created row, and bind runs on every rebind with that row's
 * referrer.
 */
package com.vk.core.dialogs.adapter

import android.view.View

/** Binds one item of a [ModalAdapter] to the views its [ViewReferrer] holds. */
abstract class ModalItemBinder<T> {
    abstract fun createReferrer(parent: View): ViewReferrer

    abstract fun bind(referrer: ViewReferrer, item: T, position: Int)
}
