/*
 * Holds a navigator that stores the owner id and optional extras in its args. On open it hands the
 * id and ref to the users bridge instead of starting a fragment itself. Each setter returns the
 * same navigator, so calls chain before open.
 */
package com.vk.profile.ui

import android.content.Context
import com.vk.bridges.UsersBridgeProvider
import com.vk.core.fragments.BaseFragment
import com.vk.navigation.Navigator

/**
 * The base of the profile screens (a user's or a community's page). Its screens are not in this
 * tree; the navigator opens the page of its owner id (negative for communities) through
 * [UsersBridgeProvider]'s bridge, as the app's other ways to a page do.
 */
abstract class BaseProfileFragment : BaseFragment() {
    class ProfileNavigator(ownerId: Int) : Navigator(BaseProfileFragment::class.java) {
        init {
            // Stored under "id", which open reads back.
            args.putInt("id", ownerId)
        }

        override fun open(context: Context?): Boolean {
            // A null context opens nothing and answers false.
            context ?: return false
            // Only the id and ref go to the bridge; getString gives null when no ref was set.
            UsersBridgeProvider.bridge.openProfile(context, args.getInt("id"), args.getString("ref"))
            return true
        }

        /** The place the page is opened from, and the entry's track code there. */
        fun setRef(ref: String?): ProfileNavigator = apply { args.putString("ref", ref) }

        fun setTrackCode(trackCode: String?): ProfileNavigator = apply { args.putString("track_code", trackCode) }

        /** How the user came to the page (a recommendation's origin). */
        fun setFrom(from: String?): ProfileNavigator = apply { args.putString("from", from) }

        /** The page is opened from feed notice [notificationId] about the page of [ownerId]. */
        fun setNotification(ownerId: Int, notificationId: String?): ProfileNavigator = apply {
            // Both values are written together, and a later call replaces them.
            args.putInt("notification_owner_id", ownerId)
            args.putString("notification_id", notificationId)
        }
    }
}
