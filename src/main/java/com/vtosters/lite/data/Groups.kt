/*
 * Holds the user's communities in one list behind its own lock. set replaces the whole list, and
 * the readers copy from it or search it under the same lock, so they never see a half-replaced
 * list.
 */
package com.vtosters.lite.data

import com.vk.dto.group.Group

/**
 * The user's communities as the app keeps them. No screen in the build loads them (groups.get is
 * not sent), so the list is empty until [set] fills it.
 */
object Groups {
    private val groups = ArrayList<Group>()

    /** The communities the user manages (at [adminLevel]: [set] keeps only those), appended to [out]. */
    @JvmStatic
    fun getGroups(out: MutableList<Group>, @Suppress("UNUSED_PARAMETER") adminLevel: Int) {
        // adminLevel filters nothing here: every community held is appended, and whatever out
        // already had is kept.
        synchronized(groups) { out.addAll(groups) }
    }

    /** The user's admin level in community [gid] (0 none, 1 moderator, 2 editor, 3 administrator). */
    @JvmStatic
    fun getAdminLevel(gid: Int): Int = synchronized(groups) { groups.firstOrNull { it.id == gid }?.adminLevel ?: 0 }

    /** The community [gid] among the user's, null when it is not one of them. */
    @JvmStatic
    fun getById(gid: Int): Group? = synchronized(groups) { groups.firstOrNull { it.id == gid } }

    @JvmStatic
    fun set(list: List<Group>) {
        synchronized(groups) {
            // The list is cleared and refilled under the lock, and an empty argument leaves it
            // empty.
            groups.clear()
            groups.addAll(list)
        }
    }

    /**
     * The list again from the server, after the user joined or left a community; nothing in the
     * build loads it (see above), so it stays as it is.
     */
    @JvmStatic
    fun reload(@Suppress("UNUSED_PARAMETER") force: Boolean) {}
}
