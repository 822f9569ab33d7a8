/*
 * Shows one catalog section for a music owner. `createCatalogConfiguration` builds a
 * `MusicCatalogConfiguration` from the fragment arguments that `MusicOwnerCatalogBuilder` writes
 * (owner id, ref and url). `fillTrackingScreen` reports that owner to UI tracking. When
 * `MilkshakeHelper` is off, the small player is inflated around the base view in `onCreateView`
 * and unsubscribed in `onDestroyView`, so the two checks must stay matched.
 */
package com.vk.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.fragments.CatalogSingleSectionFragment
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.tracking.UiTrackingScreen
import com.vk.music.e.MusicCatalogConfiguration
import com.vk.music.view.SmallPlayerHelper
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.stat.scheme.SchemeStat

class MusicOwnerCatalogFragment : CatalogSingleSectionFragment() {
    private val playerHelper = SmallPlayerHelper()

    private val ref: String? get() = arguments!!.getString(NavigatorKeys.KEY_URL)

    override fun fillTrackingScreen(screen: UiTrackingScreen) {
        // With owner id 0 no event item is set, so the screen is tracked without an owner.
        if (getCatalogConfiguration().getOwnerId() != 0) {
            screen.setItem(SchemeStat.EventItem(SchemeStat.EventItem.Type.MUSIC, null, getCatalogConfiguration().getOwnerId(), ref))
        }
    }

    override fun createCatalogConfiguration(savedInstanceState: Bundle?): CatalogConfiguration {
        // Missing arguments throw a NullPointerException, but a missing `OWNER_ID` key yields
        // `getInt`'s default of 0. Ref and url may be null.
        return MusicCatalogConfiguration(
            arguments?.getInt(NavigatorKeys.OWNER_ID) ?: throw NullPointerException(),
            arguments?.getString(NavigatorKeys.REF),
            arguments?.getString(NavigatorKeys.KEY_URL)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base fragment must return a view, because the player helper needs one to inflate
        // into.
        val view = super.onCreateView(inflater, container, savedInstanceState)
            ?: throw NullPointerException()
        // Whatever `inflatePlayer` returns becomes this fragment's root view.
        return if (!MilkshakeHelper.isEnabled()) playerHelper.inflatePlayer(view) else view
    }

    override fun onDestroyView() {
        // This is the same condition as in `onCreateView`, so the helper is only unsubscribed
        // after it was inflated.
        if (!MilkshakeHelper.isEnabled()) {
            playerHelper.unsubscribe()
        }
        super.onDestroyView()
    }

    /**
     * Writes the argument keys this fragment reads back. The title defaults to an empty string,
     * while ref and url are stored even when null.
     */
    class MusicOwnerCatalogBuilder(
        ownerId: Int,
        title: String = "",
        ref: String?,
        url: String?
    ) : Navigator(MusicOwnerCatalogFragment::class.java) {
        init {
            args.run {
                putString(NavigatorKeys.TITLE, title)
                putInt(NavigatorKeys.OWNER_ID, ownerId)
                putString(NavigatorKeys.REF, ref)
                putString(NavigatorKeys.KEY_URL, url)
            }
        }
    }
}
