/*
 * Lets an Rx subscription be handed to a component inline, returning the same subscription for
 * chaining.
 */
package com.vk.im.ui.extensions

import com.vk.im.ui.q.Component
import io.reactivex.disposables.Disposable

/** Hands the subscription to [component], which disposes of it when its view goes. */
fun Disposable.addTo(component: Component): Disposable {
    component.addDisposable(this)
    return this
}
