/*
 * Keeps an LRU cache of entities keyed by the int id that idSelector takes from each entity, and
 * fills misses with one batch call to loader. Reads go through getByIds. The write paths also use
 * getByIds to fetch the old values, then compare old and new by equals. Only entries that differ
 * are written back, passed to a callback, and then sent to the optional trigger as old/new pairs.
 * Scratch lists are kept per thread, so each call reuses its own thread's buffers.
 */
package com.vk.im.engine.internal.storage.memcache

import android.util.LruCache
import android.util.SparseArray
import com.vk.core.extensions.putAll
import com.vk.core.util.getValue
import com.vk.core.util.threadLocal
import com.vk.im.engine.internal.storage.StorageTrigger
import com.vk.im.engine.internal.storage.models.StorageModelReplacement
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.intListOf

/**
 * Subclasses can override only clear; every other member is final.
 */
internal open class StorageMemCacheByIdHelper<T : Any>(
	/** Каждый хелпер имеет свой размер кэша */
	val cacheSize: Int,
	/** Если указан, будет использоваться для нотификации о заменах элементов */
	private val trigger: StorageTrigger<T>?,
	private val idSelector: (T) -> Int,
	/**
	 * Загружает элементы, отсутствующие в кэше
	 *
	 * @return загруженные элементы по их id
	 */
	private val loader: (ids: IntCollection) -> SparseArray<T>,
	private val changeListener: (changes: Collection<T>) -> Unit
) {
	private fun notifyReplacement(oldValue: T, newValue: T) {
		trigger?.replace(listOf(StorageModelReplacement(oldValue, newValue)))
	}

	private fun notifyChanges(changes: Collection<StorageModelReplacement<T>>) {
		if (changes.isNotEmpty()) {
			trigger?.replace(changes)
		}
	}

	/**
	 * LruCache counts each entry as one unit here, so cacheSize is the maximum number of cached
	 * entities; LruCache rejects a size of zero or less.
	 */
	private val cache: LruCache<Int, T> = LruCache(cacheSize)

	/**
	 * These per-thread buffers are reused across calls. The changes list is the collection handed
	 * to changeListener and onUpdated, and the next putAll or updateByIds on the same thread
	 * clears it.
	 */
	private val missedIds: IntArrayList by threadLocal { IntArrayList() }
	private val changes: MutableList<T> by threadLocal { ArrayList<T>() }

	/**
	 * Returns the cache hits plus whatever loader returns for the misses; ids that loader leaves
	 * out are absent from the result and stay uncached. For ids [1, 2, 3] with only 2 cached,
	 * loader is called once with [1, 3].
	 */
	fun getByIds(ids: IntCollection): SparseArray<T> {
		if (ids.isEmpty()) {
			return SparseArray()
		}

		val result = SparseArray<T>(ids.size())
		missedIds.clear()
		missedIds.ensureCapacity(ids.size())

		for (i in 0 until ids.size()) {
			val id = ids.get(i)
			val value = cache[id]
			if (value != null) {
				// A hit is keyed by idSelector of the cached value, the same key that putAll and
				// putAllQuietly use when storing it.
				val valueId = idSelector(value)
				result.put(valueId, value)
			} else {
				missedIds.add(id)
			}
		}

		if (missedIds.isNotEmpty()) {
			val missedValues = loader(missedIds)
			for (i in 0 until missedValues.size()) {
				val id = missedValues.keyAt(i)
				val value = missedValues.valueAt(i)
				// Each loaded entry is cached under the key that loader returned for it.
				cache.put(id, value)
			}
			result.putAll(missedValues)
		}

		return result
	}

	/**
	 * A hit returns without allocating a list; a miss goes through getByIds and therefore through
	 * loader.
	 */
	fun getById(id: Int): T? =
		cache[id] ?: getByIds(intListOf(id))[id]

	fun peekById(id: Int): T? = cache[id]

	/**
	 * Writes straight into the cache, with no comparison, no changeListener call and no trigger
	 * notification.
	 */
	fun putAllQuietly(values: Collection<T>) {
		for (value in values) {
			val valueId = idSelector(value)
			cache.put(valueId, value)
		}
	}

	/**
	 * Caches only the values that differ, by equals, from the current ones. The old values come
	 * from getByIds, so ids that are not cached may be loaded first. Duplicates of one id collapse
	 * to the last one in values, so two entities with id 5 produce one comparison.
	 */
	fun putAll(values: Collection<T>) {
		if (values.isEmpty()) {
			return
		}

		val ids = IntArrayList(values.size).also { list ->
			list.ensureCapacity(values.size)
			values.forEach { list.add(idSelector(it)) }
		}
		val oldValues = getByIds(ids)
		val newValues = SparseArray<T>(values.size).also { list -> values.forEach { list.put(idSelector(it), it) } }

		val replacements = ArrayList<StorageModelReplacement<T>>()

		changes.clear()

		for (i in 0 until newValues.size()) {
			val valueId = newValues.keyAt(i)
			val newValue = newValues.valueAt(i)
			val oldValue = oldValues[valueId]

			// check was changed
			if (oldValue != newValue) {
				changes.add(newValue)
				replacements.add(StorageModelReplacement(oldValue, newValue))
			}
		}

		// The cache is updated before changeListener runs, so the listener already sees the new
		// values; the trigger is notified last.
		if (changes.isNotEmpty()) {
			// make own puts
			for (value in changes) {
				cache.put(idSelector(value), value)
			}
			changeListener(changes)
		}

		if (replacements.isNotEmpty()) {
			notifyChanges(replacements)
		}
	}

	fun put(value: T) {
		putAll(listOf(value))
	}

	/**
	 * Drops every entry without calling changeListener or notifying the trigger.
	 */
	open fun clear() {
		cache.evictAll()
	}

	/**
	 * Loads the entity if needed. If updater returns an unequal value, it is cached under id,
	 * onUpdated is called, and one replacement goes to the trigger. If the entity is not found,
	 * nothing happens.
	 */
	fun updateById(id: Int, updater: (T) -> T, onUpdated: (T) -> Unit) {
		val oldValue = getById(id)
		if (oldValue != null) {
			val newValue = updater(oldValue)
			if (oldValue != newValue) {
				cache.put(id, newValue)
				onUpdated(newValue)
				notifyReplacement(oldValue, newValue)
			}
		}
	}

	/**
	 * Applies updater to each entity that getByIds finds; ids that are neither cached nor loaded
	 * are skipped. Changed values are cached, passed to onUpdated as one batch, and then sent to
	 * the trigger.
	 */
	fun updateByIds(ids: IntCollection, updater: (T) -> T, onUpdated: (Collection<T>) -> Unit) {
		val oldValues = getByIds(ids)
		val replacements = ArrayList<StorageModelReplacement<T>>()

		changes.clear()

		for (i in 0 until oldValues.size()) {
			val oldValue = oldValues.valueAt(i)
			val newValue = updater(oldValue)

			// check was changed
			if (oldValue != newValue) {
				changes.add(newValue)
				replacements.add(StorageModelReplacement(oldValue, newValue))
			}
		}

		if (changes.isNotEmpty()) {
			// make own puts
			for (value in changes) {
				cache.put(idSelector(value), value)
			}
			onUpdated(changes)
		}

		if (replacements.isNotEmpty()) {
			notifyChanges(replacements)
		}
	}
}
