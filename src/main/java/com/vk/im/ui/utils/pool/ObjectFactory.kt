/*
 * create is called only when the pool has no free object to hand out.
 */
package com.vk.im.ui.utils.pool

/** Makes the objects a [SimpleObjectsPool] hands out when it has none to reuse. */
abstract class ObjectFactory<T> {
    abstract fun create(): T
}
