/*
 * Keeps, per tag, the ids added and not yet removed; every method locks the tracker, so threads
 * share one consistent map.
 */
package com.vk.im.engine.internal.j

import com.vk.im.engine.utils.collection.IntCollection

/** The ids (groups, messages ...) that a kind of job, named by its tag, is still working on. */
class InstantJobsTracker {

    private val byTag = HashMap<String, MutableSet<Int>>()

    @Synchronized
    fun add(tag: String, ids: IntCollection) {
        byTag.getOrPut(tag) { HashSet() }.addAll(ids)
    }

    @Synchronized
    fun remove(tag: String, id: Int) {
        // An unknown tag or id changes nothing.
        byTag[tag]?.remove(id)
    }

    @Synchronized
    fun isTracked(tag: String, id: Int): Boolean = byTag[tag]?.contains(id) == true
}
