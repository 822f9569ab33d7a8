/*
 * Shows a catalog screen for the id passed under ARTIST_ID, hosting a MusicArtistCatalogVh on top
 * of the base catalog fragment. The screen starts from an empty block list. Configuration changes,
 * resume and theme changes are forwarded to the holder only when it has the expected type. When
 * MilkshakeHelper is disabled, onCreateView wraps the view with a mini player and onDestroyView
 * unsubscribes it, both under the same check.
 */
package com.vk.music.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.bridges.SharingBridge
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.fragments.CatalogFragment
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.music.MusicArtistCatalogVh
import com.vk.catalog2.core.util.CatalogOnClickListener
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.OsUtil
import com.vk.core.util.getAttrColor
import com.vk.music.e.MusicArtistCatalogConfiguration
import com.vk.music.view.SmallPlayerHelper
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.markers.FragmentWhiteStatusBar
import com.vk.navigation.markers.FragmentWithMiniAudioPlayer
import com.vtosters.lite.R

class MusicArtistCatalogFragment: CatalogFragment(), FragmentWhiteStatusBar, FragmentWithMiniAudioPlayer, CatalogOnClickListener, Themable {

    private val miniPlayerHelper = SmallPlayerHelper()
    private var miniPlayerVisible = false

    override fun createViewHolder(
        context: Context?,
        block: UIBlock,
        configuration: CatalogConfiguration,
        params: CatalogEntryPointParams
    ): CatalogViewHolder {
        return MusicArtistCatalogVh(
            configuration, params,
            SharingBridge.get()
        )
    }

    /**
     * Every block click closes the screen, whatever the position or block.
     */
    override fun onBlockClick(position: Int, block: UIBlock) {
        finish()
    }

    override fun createConfiguration(bundle: Bundle): CatalogConfiguration {
        // A missing id argument becomes an empty string, so the configuration never receives null.
        return MusicArtistCatalogConfiguration(bundle.getString(NavigatorKeys.ARTIST_ID, null) ?: "")
    }

    override fun createInitialBlock(bundle: Bundle?): UIBlock? {
        // Nothing is read from the bundle here; the screen always starts from an empty list.
        return UIBlockList.createEmpty()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (getViewHolder() as? MusicArtistCatalogVh)?.onConfigurationChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! throws if the base fragment returns no view.
        val superView = super.onCreateView(inflater, container, savedInstanceState)!!
        return if (!MilkshakeHelper.isEnabled()) {
            // The helper's returned view becomes the fragment's root in place of the catalog view.
            miniPlayerHelper.inflatePlayer(superView, true)
        } else {
            superView
        }
    }

    // Color attribute resources, chosen by the current theme
    private fun getStatusBarColor(): Int {
        // The attribute is resolved against the themed application context, not the fragment's own
        // context.
        return VKThemeHelper.themedContext().getAttrColor(
            if (VKThemeHelper.isDarkTheme()) R.attr.background_content else R.attr.background_content
        )
    }

    override fun getStatusBarBackgroundColor(): Int {
        // Returning 0 gives a fully transparent ARGB color, so no status bar background is
        // painted.
        return if (OsUtil.isStatusBarTransparent()) {
            0
        } else {
            getStatusBarColor()
        }
    }

    override fun onDestroyView() {
        // This matches the condition in onCreateView, so unsubscribe runs only when a player was
        // inflated.
        if (!MilkshakeHelper.isEnabled()) miniPlayerHelper.unsubscribe()
        super.onDestroyView()
    }

    override fun onResume() {
        (getViewHolder() as? MusicArtistCatalogVh)?.onResume()
        // The holder is resumed before the base fragment's onResume.
        super.onResume()
    }

    override fun applyTheme() {
        (getViewHolder() as? Themable)?.applyTheme()
    }

    override fun isMiniPlayerVisible() = miniPlayerVisible
}
