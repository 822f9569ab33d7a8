/*
 * obtain hands out the most recently recycled object first; the pool keeps any number of them and
 * returns each as it was recycled.
 */
package com.vk.im.ui.utils.pool

/** Objects handed back with [recycle] are handed out again by [obtain]; the factory makes the rest. */
class SimpleObjectsPool<T>(private val factory: ObjectFactory<out T>) {
    private val free = ArrayList<T>()

    fun obtain(): T = if (free.isEmpty()) factory.create() else free.removeAt(free.size - 1)

    fun recycle(obj: T) {
        free.add(obj)
    }
}
