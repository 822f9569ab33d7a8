/*
 * Holds one lazily loaded value: the first get calls loader and remembers the result, and later
 * reads return it without loading again. set compares the new value with the current one by
 * equals, then calls onChanged and stores the value. It reports the replacement to the trigger
 * only when a previous value existed. The value and its loaded flag are read and written under
 * lock.
 */
package com.vk.im.engine.internal.storage.memcache

import com.vk.im.engine.internal.storage.StorageTrigger
import com.vk.im.engine.internal.storage.models.StorageModelReplacement

internal class StorageMemCacheSingleHelper<T : Any>(
	/** Если указан, будет использоваться для нотификации о заменах значения */
	private val trigger: StorageTrigger<T>?,
	private val loader: () -> T,
	private val onChanged: (T) -> Unit
) {
	private val lock = Any()

	private fun notifyReplacement(oldValue: T?, newValue: T) {
		if (oldValue != null) trigger?.replace(listOf(StorageModelReplacement(oldValue, newValue)))
	}

	// Access should be protected by [lock]
	private var value: T? = null

	// Access should be protected by [lock]
	private var loaded = false

	private val isLoaded: Boolean
		get() = synchronized(lock) { loaded }

	private var storedValue: T?
		get() = synchronized(lock) { value }
		set(value) {
			synchronized(lock) {
				this.value = value
				loaded = true
			}
		}

	fun get(): T? {
		if (!isLoaded) {
			storedValue = loader()
		}
		return storedValue
	}

	fun set(value: T) {
		val storedValue = get()
		if (storedValue != value) {
			onChanged(value)
			this.storedValue = value
			notifyReplacement(storedValue, value)
		}
	}
}
