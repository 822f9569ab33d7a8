/*
 * A one-method callback that hands the picked wall, as a Target, to whoever implements it.
 */
package com.vk.newsfeed.posting.viewpresenter.header

import com.vk.sharing.target.Target

/** Told which wall the user picked in the composer's author list. */
interface OnAuthorSelectListener {
    fun onTargetSelected(target: Target)
}
