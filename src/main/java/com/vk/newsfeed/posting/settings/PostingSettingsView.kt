/*
 * View side of the settings screen. The five checked states are read-write properties, so the
 * presenter can set them at start and read them back on close. Visibility and enabled state are
 * setters only. closeWithResult ends the screen with a result code and an intent.
 */
package com.vk.newsfeed.posting.settings

import android.content.Intent

/** The post settings screen: the switches of the post's options, the source row and the citation row. */
interface PostingSettingsView {
    var isCommentsChecked: Boolean
    var isAdChecked: Boolean
    var isNotificationsChecked: Boolean
    var isSocialExportChecked: Boolean
    var isCopyrightChecked: Boolean

    fun setCommentsVisible(visible: Boolean)
    fun setCommentsEnabled(checked: Boolean)
    fun setAdVisible(visible: Boolean)
    fun setAdEnabled(checked: Boolean)
    fun setSocialViewVisible(visible: Boolean)
    fun setSocialExportVisible(visible: Boolean)
    fun setSocialExportEnabled(checked: Boolean)
    fun setCopyrightViewVisible(visible: Boolean)
    fun setCopyrightVisible(visible: Boolean)
    fun setCopyrightEnabled(checked: Boolean)
    fun setNotificationsVisible(checked: Boolean)

    /** Names who the post goes out from (the source row). */
    fun setSubtitle(subtitle: String)

    /** Offers the sources: the group or the user's own page. */
    fun showSourceMenu()

    fun closeWithResult(resultCode: Int, data: Intent?)
}
