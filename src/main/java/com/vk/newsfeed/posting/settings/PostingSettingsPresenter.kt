/*
 * Fills the settings view from the argument bundle once, on the first onScreenStart, and enables
 * the switches only when providers allow changes. After that the view holds most switch states,
 * while the source choice and the notifications flag live in fields here. onBackPressed reads the
 * switches back and returns them as the result intent, and the screen then closes.
 */
package com.vk.newsfeed.posting.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.vk.common.links.LinkProcessor
import com.vk.core.util.AppContextHolder
import com.vtosters.lite.R

/**
 * The post settings screen: its switches start as [args] (PostingSettingsFragmentBuilder's keys)
 * say once the screen's views are there; a flag set by a "without" call of the builder (stored
 * false) is on when the key is missing. The source row names who the post goes out from.
 */
class PostingSettingsPresenter(
    private val view: PostingSettingsView,
    private val providers: PostingSettingsProviders,
    private val args: Bundle?
) : PostingSettingsContract {

    /**
     * Keeps the bundle from being applied more than once; without it, every new start would
     * overwrite the user's changes with the original arguments.
     */
    private var applied = false
    /**
     * Starts false, so the source row first names the profile; only the two menu callbacks change
     * it.
     */
    private var fromGroup = false
    /**
     * Read as soon as the presenter is built; a null bundle or a missing key gives false.
     */
    private var notifications = args?.getBoolean("notifications") == true

    override fun onScreenStart() {
        if (applied) {
            return
        }
        applied = true
        // With null args an empty Bundle is read, so every getBoolean below returns its default.
        val a = args ?: Bundle()
        val canChange = providers.canChangeSettings()
        view.isCommentsChecked = a.getBoolean("commentsClosing")
        // Default true: the row is shown unless the key is present and false.
        view.setCommentsVisible(a.getBoolean("keyCommentsClosingAvailable", true))
        // The row is enabled only when the account allows changes and the key is true, so a
        // missing key disables it.
        view.setCommentsEnabled(canChange && a.getBoolean("keyCommentsClosingEnabled"))
        view.isAdChecked = a.getBoolean("ad")
        view.setAdVisible(a.getBoolean("adAvailable", true))
        view.setAdEnabled(canChange)
        view.isNotificationsChecked = notifications
        view.setNotificationsVisible(a.getBoolean("notificationsVisible", true))
        // The key defaults to true, so with no key both social rows are hidden.
        val socialVisible = !a.getBoolean("socialExportInvisible", true)
        // The export switch is checked when either of the two export keys is set.
        view.isSocialExportChecked = a.getBoolean("fb") || a.getBoolean("tw")
        view.setSocialViewVisible(socialVisible)
        view.setSocialExportVisible(socialVisible)
        view.setSocialExportEnabled(canChange && !a.getBoolean("socialExportForbidden"))
        val copyrightAllowed = a.getBoolean("copyrightAllowed")
        view.isCopyrightChecked = !a.getString("copyrightLink").isNullOrEmpty()
        view.setCopyrightViewVisible(copyrightAllowed)
        view.setCopyrightVisible(copyrightAllowed)
        view.setCopyrightEnabled(canChange)
        showSource()
    }

    private fun showSource() {
        val name = if (fromGroup) R.string.social_publication_menu_tab_group else R.string.social_publication_menu_tab_profile
        // The string is read through the application context rather than the view.
        view.setSubtitle(AppContextHolder.context.getString(name))
    }

    override fun onSourceClick() {
        if (providers.canChangeSource()) {
            view.showSourceMenu()
        }
    }

    override fun onSourceGroupSelected() {
        fromGroup = true
        showSource()
    }

    override fun onSourceProfileSelected() {
        fromGroup = false
        showSource()
    }

    /** The citation row switches the source link (citation) of the post on or off. */
    override fun onCitationClick() {
        if (providers.canChangeSettings()) {
            // The toggle only changes the view's state; the new value reaches the result through
            // onBackPressed.
            view.isCopyrightChecked = !view.isCopyrightChecked
        }
    }

    /** The help row opens the page on citations. */
    override fun onHelpClick() {
        LinkProcessor.openLink(AppContextHolder.context, CITATION_HELP_LINK)
    }

    override fun onNotificationsCheckedChanged(checked: Boolean) {
        // Kept in a field rather than read from the view, so the result carries whatever the
        // switch last reported.
        notifications = checked
    }

    /** Back hands the switches to the screen that opened this one (the composer), under the builder's keys. */
    override fun onBackPressed(): Boolean {
        view.closeWithResult(Activity.RESULT_OK, Intent()
            .putExtra("commentsClosing", view.isCommentsChecked)
            .putExtra("notifications", notifications)
            .putExtra("ad", view.isAdChecked)
            .putExtra("copyright", view.isCopyrightChecked))
        // Back is always handled by closing with RESULT_OK, so this always returns true.
        return true
    }

    private companion object {
        const val CITATION_HELP_LINK = "https://vk.com/@adminsclub-citation"
    }
}
