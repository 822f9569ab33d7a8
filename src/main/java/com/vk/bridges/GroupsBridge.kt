/*
 * Checks admin rights against the user's community list, loaded fresh on each call; one shared
 * instance is reached through instance().
 */
package com.vk.bridges

import com.vk.dto.group.Group
import com.vtosters.lite.data.Groups

/** What other parts ask about the user's communities. */
class GroupsBridge {

    /** Whether the user manages the community of [ownerId] (a community's owner id is negative). */
    fun isGroupAdmin(ownerId: Int): Boolean {
        // An owner id of zero or above answers false without loading the list.
        if (ownerId >= 0) return false
        val groups = ArrayList<Group>()
        Groups.getGroups(groups, 1)
        // The owner id's sign is flipped before comparing, so owner -15 matches the group whose id
        // is 15.
        return groups.any { it.id == -ownerId }
    }

    companion object {
        private val instance = GroupsBridge()

        @JvmStatic
        fun instance() = instance
    }
}
