/*
 * Beyond the BaseScreenContract lifecycle, the view reports each settings tap as its own call, the
 * two source choices separately, the notifications switch together with its new state, and back
 * presses.
 */
package com.vk.newsfeed.posting.settings

import base.mvp.contract.BaseScreenContract

/** The post settings screen's presenter: the taps of its rows. */
interface PostingSettingsContract : BaseScreenContract {
    fun onSourceClick()
    fun onSourceGroupSelected()
    fun onSourceProfileSelected()
    fun onCitationClick()
    fun onHelpClick()
    fun onNotificationsCheckedChanged(checked: Boolean)

    /** Back leaves the screen; true when the screen closed itself with the settings as its result. */
    fun onBackPressed(): Boolean
}
