/*
 * Merges the users and the unlinked contacts of a ProfilesSimpleInfo into one profile list, then
 * sorts it with the function that sortStrategies maps to the requested SortOrder. BY_ONLINE and
 * BY_HINTS both use the online-first ordering. BY_NAME uses plain case-insensitive name order.
 */
package com.vk.im.ui.components.contacts.tasks

import com.vk.core.extensions.toList
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.ui.components.contacts.SortOrder

object ContactsListBuilder {

    fun build(info: ProfilesSimpleInfo, order: SortOrder): List<Profile> {
        // The capacity is the combined size of both collections, which is an upper bound because
        // linked contacts are dropped next.
        val profiles = ArrayList<Profile>(info.users.size() + info.contacts.size())
        profiles.addAll(info.users.toList())
        // only contacts that are not linked to a user profile
        profiles.addAll(info.contacts.toList().filter { it.userId == null })
        // If a SortOrder has no entry in sortStrategies, the !! throws a NullPointerException.
        return sortStrategies[order]!!(profiles)
    }

    private object AlphabeticalSortStrategy : (List<Profile>) -> List<Profile> {
        override fun invoke(profiles: List<Profile>): List<Profile> {
            return profiles.sortedWith(AlphabeticalComparator)
        }

        private object AlphabeticalComparator : Comparator<Profile> {
            override fun compare(o1: Profile, o2: Profile): Int {
                return o1.name().compareTo(o2.name(), true)
            }
        }
    }

    private object OnlineFirstSortStrategy : (List<Profile>) -> List<Profile> {
        override fun invoke(profiles: List<Profile>): List<Profile> {
            // Sorting by name first and then by status works because sortedWith is stable, so
            // profiles with equal times stay in name order among themselves.
            return profiles.sortedWith(NameComparator).sortedWith(OnlineStatusComparator)
        }

        private object NameComparator : Comparator<Profile> {
            override fun compare(o1: Profile, o2: Profile): Int {
                return o1.name().compareTo(o2.name(), true)
            }
        }

        // Descending by last seen time; contacts get -1 and profiles without a visible status get 0
        private object OnlineStatusComparator : Comparator<Profile> {
            override fun compare(o1: Profile, o2: Profile): Int {
                val o1Time = (o1 as? Contact)?.let { -1L } ?: o1.onlineInfo.visibleStatus?.lastSeen ?: 0L
                val o2Time = (o2 as? Contact)?.let { -1L } ?: o2.onlineInfo.visibleStatus?.lastSeen ?: 0L
                // The arguments are swapped to give a descending order. For example, a user last
                // seen at 1000 comes before a user with no visible status (0), who comes before
                // any Contact (-1).
                return compareValues(o2Time, o1Time)
            }
        }
    }

    private val sortStrategies: Map<SortOrder, (List<Profile>) -> List<Profile>> = mapOf(
        SortOrder.BY_ONLINE to OnlineFirstSortStrategy,
        SortOrder.BY_HINTS to OnlineFirstSortStrategy,
        SortOrder.BY_NAME to AlphabeticalSortStrategy)
}
