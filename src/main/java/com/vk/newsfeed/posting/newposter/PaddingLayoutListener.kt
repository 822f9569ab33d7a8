/*
 * Sets a view's left and right padding to one eighteenth of its laid-out width, then unregisters
 * itself; a 360px-wide view gets 20px on each side.
 */
package com.vk.newsfeed.posting.newposter

import android.view.View
import kotlin.math.roundToInt

internal class PaddingLayoutListener : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val padding = ((right - left) * (1f / 18f)).roundToInt().also { padding -> v?.setPadding(padding, v.paddingTop, padding, v.paddingBottom) }
        v?.removeOnLayoutChangeListener(this)
    }
}
