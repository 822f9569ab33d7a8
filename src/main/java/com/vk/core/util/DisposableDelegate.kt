/*
 * A delegate that keeps at most one live Disposable per property.
 */
package com.vk.core.util

import io.reactivex.disposables.Disposable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property holding one subscription: setting a new one disposes the one held before. */
class DisposableDelegate : ReadWriteProperty<Any?, Disposable?> {
    private var disposable: Disposable? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): Disposable? = disposable

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Disposable?) {
        // Disposing before storing means that assigning null cancels the current subscription, and
        // re-assigning the same one disposes it.
        disposable?.dispose()
        disposable = value
    }
}
