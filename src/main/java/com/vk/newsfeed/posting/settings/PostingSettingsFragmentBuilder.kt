/*
 * Collects launch arguments for PostingSettingsFragment and applies the posting screen theme when
 * the builder is created. Each with or without method stores one fixed value under its own key in
 * args and returns the same builder, so calls can be chained in any order, and repeating a call
 * writes the same value again. A key that no method touched stays absent from the bundle.
 */
package com.vk.newsfeed.posting.settings

import com.vk.extensions.applyTheme
import com.vk.navigation.Navigator
import com.vk.newsfeed.posting.PostingFragmentBuilder

class PostingSettingsFragmentBuilder : Navigator(PostingSettingsFragment::class.java) {
    init {
        this.applyTheme(PostingFragmentBuilder.getTheme())
    }

    fun withFb(): PostingSettingsFragmentBuilder {
        args.putBoolean("fb", true)
        return this
    }

    fun withTw(): PostingSettingsFragmentBuilder {
        args.putBoolean("tw", true)
        return this
    }

    fun withNotifications(): PostingSettingsFragmentBuilder {
        args.putBoolean("notifications", true)
        return this
    }

    /**
     * The without methods for notificationsVisible, adAvailable, keyCommentsClosingAvailable and
     * socialExportInvisible store false, while the with methods store true.
     */
    fun withoutNotificationsVisible(): PostingSettingsFragmentBuilder {
        args.putBoolean("notificationsVisible", false)
        return this
    }

    fun withAd(): PostingSettingsFragmentBuilder {
        args.putBoolean("ad", true)
        return this
    }

    fun withoutAdAvailable(): PostingSettingsFragmentBuilder {
        args.putBoolean("adAvailable", false)
        return this
    }

    fun withCommentsClosing(): PostingSettingsFragmentBuilder {
        args.putBoolean("commentsClosing", true)
        return this
    }

    fun withKeyCommentsClosingEnabled(): PostingSettingsFragmentBuilder {
        args.putBoolean("keyCommentsClosingEnabled", true)
        return this
    }

    fun withoutKeyCommentsClosingAvailable(): PostingSettingsFragmentBuilder {
        args.putBoolean("keyCommentsClosingAvailable", false)
        return this
    }

    fun withCopyrightAllowed(): PostingSettingsFragmentBuilder {
        args.putBoolean("copyrightAllowed", true)
        return this
    }

    /**
     * Only this method stores a string; a later call overwrites the earlier link.
     */
    fun withCopyrightLink(link: String): PostingSettingsFragmentBuilder {
        args.putString("copyrightLink", link)
        return this
    }

    fun withSocialExportForbidden(): PostingSettingsFragmentBuilder {
        args.putBoolean("socialExportForbidden", true)
        return this
    }

    fun withoutSocialExportInvisible(): PostingSettingsFragmentBuilder {
        args.putBoolean("socialExportInvisible", false)
        return this
    }

    companion object
}
