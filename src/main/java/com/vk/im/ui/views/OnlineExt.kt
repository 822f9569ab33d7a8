/*
 * bind uses GONE, not INVISIBLE, for a null profile or one that is not online, so the hidden badge
 * takes no space.
 */
package com.vk.im.ui.views

import android.view.View
import android.widget.ImageView
import com.vk.im.engine.models.Profile

/** The online badge beside an avatar: shown while the person is online. */
object OnlineExt {

    @JvmStatic
    fun bind(badge: ImageView, profile: Profile?) {
        badge.visibility = if (profile?.isOnline() == true) View.VISIBLE else View.GONE
    }
}
