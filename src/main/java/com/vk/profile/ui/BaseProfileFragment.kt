package com.vk.profile.ui

import com.vk.core.fragments.BaseFragment
import com.vk.navigation.Navigator

/**
 * The base of the profile screens (a user's or a community's page). Its screens are not in this
 * tree; the navigator names the page to open by its owner id (negative for communities).
 */
abstract class BaseProfileFragment : BaseFragment() {
    class ProfileNavigator(ownerId: Int) : Navigator(BaseProfileFragment::class.java) {
        init {
            args.putInt("id", ownerId)
        }
    }
}
