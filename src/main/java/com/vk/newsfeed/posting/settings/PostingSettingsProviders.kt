/*
 * Two permission checks that the settings presenter consults: one gates the source menu, and the
 * other enables the option switches and the citation toggle.
 */
package com.vk.newsfeed.posting.settings

/** What the account lets the settings screen change. */
interface PostingSettingsProviders {
    /** Whether the post can go out from a group the user runs as well as from their page. */
    fun canChangeSource(): Boolean

    fun canChangeSettings(): Boolean
}
