/*
 * Looks the member up in the given profiles; a member not found there counts as offline, and the
 * mark is GONE.
 */
package com.vk.im.ui.views

import android.view.View
import android.widget.ImageView
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo

/** The online mark: shown while the member's profile says online. */
fun ImageView.bindOnlineStatus(member: Member, info: ProfilesInfo) {
    visibility = if (info.findProfile(member)?.isOnline() == true) View.VISIBLE else View.GONE
}
