/*
 * A base for paged histories that holds the loaded items, the set of expired ids, and four flags
 * for more data before and after the slice, on the server and in the cache. H is the concrete
 * subclass, so mergeHistory accepts only the same kind of history. mergeHistory folds a newer page
 * into this one item by item and then takes that page's flags, while clear resets everything.
 */
package com.vk.im.engine.models

import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntSet
import java.io.Serializable

/**
 * A loaded slice of a history (of dialogs or of messages), ordered as the list holds it, with
 * whether more stands before or after it (on the server or in the cache) and the ids of the items
 * that are expired (to be reloaded).
 */
abstract class History<T : WithId, H : History<T, H>>(capacity: Int = 10) : Serializable {

    @JvmField
    var list: MutableList<T> = ArrayList(capacity)

    @JvmField
    var expired: IntSet = IntArraySet()

    @JvmField
    var hasHistoryBefore: Boolean = false

    @JvmField
    var hasHistoryBeforeCached: Boolean = false

    @JvmField
    var hasHistoryAfter: Boolean = false

    @JvmField
    var hasHistoryAfterCached: Boolean = false

    /**
     * Copies only the four flags; the list is only sized to the source and starts empty, and the
     * expired set also starts empty.
     */
    constructor(source: History<T, H>) : this(source.size()) {
        hasHistoryBefore = source.hasHistoryBefore
        hasHistoryBeforeCached = source.hasHistoryBeforeCached
        hasHistoryAfter = source.hasHistoryAfter
        hasHistoryAfterCached = source.hasHistoryAfterCached
    }

    fun size(): Int = list.size

    fun isEmpty(): Boolean = list.isEmpty()

    fun isNotEmpty(): Boolean = list.isNotEmpty()

    fun isExpired(id: Int): Boolean = expired.contains(id)

    fun hasExpired(): Boolean = expired.isNotEmpty()

    /** The items of the list whose ids are among [ids]. */
    fun findByIds(ids: com.vk.im.engine.utils.collection.IntCollection): List<T> = list.filter { ids.contains(it.id) }

    /** Nothing more to load on either side. */
    fun isFullyLoaded(): Boolean = !hasHistoryBefore && !hasHistoryAfter

    /** Puts [next]'s items in place of ours with the same id and adds the others; takes its flags. */
    open fun mergeHistory(next: H) {
        for (item in next.list) {
            // This is a linear search for each item, so merging n items into m costs about n times
            // m comparisons.
            val index = list.indexOfFirst { it.id == item.id }
            // Matching items keep their position and new ones are appended. For example, merging
            // items 2 and 4 into 1, 2, 3 gives 1, the new 2, 3, 4.
            if (index >= 0) list[index] = item else list.add(item)
            // An item's expired mark follows the newer page: the mark is cleared first and set
            // again only if next marks that id. Items that appear only in this list keep their
            // marks.
            expired.remove(item.id)
            if (next.expired.contains(item.id)) expired.add(item.id)
        }
        // The flags are overwritten, not combined, so the most recently merged page decides all
        // four.
        hasHistoryBefore = next.hasHistoryBefore
        hasHistoryBeforeCached = next.hasHistoryBeforeCached
        hasHistoryAfter = next.hasHistoryAfter
        hasHistoryAfterCached = next.hasHistoryAfterCached
    }

    open fun clear() {
        list.clear()
        expired.clear()
        hasHistoryBefore = false
        hasHistoryBeforeCached = false
        hasHistoryAfter = false
        hasHistoryAfterCached = false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only the list, the expired set and the flags are compared, so histories of two different
        // subclasses can be equal.
        if (other !is History<*, *>) return false
        return list == other.list && expired == other.expired &&
            hasHistoryBefore == other.hasHistoryBefore && hasHistoryBeforeCached == other.hasHistoryBeforeCached &&
            hasHistoryAfter == other.hasHistoryAfter && hasHistoryAfterCached == other.hasHistoryAfterCached
    }

    /**
     * Leaves out the cached flags. This still agrees with equals, because histories that are equal
     * there always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = list.hashCode()
        result = 31 * result + expired.hashCode()
        result = 31 * result + hasHistoryBefore.hashCode()
        result = 31 * result + hasHistoryAfter.hashCode()
        return result
    }
}
