/*
 * Formats a profile's presence text from the visible status of its online data.
 */
package com.vk.core.formatters

import android.content.Context
import android.text.format.DateUtils
import com.vk.dto.user.VisibleStatus
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.users.User
import com.vk.im.ui.R

/**
 * A person's presence as the screens show it: "online" now, or when they were last seen; nothing
 * when it is not known (a community, a hidden status, no profile yet).
 */
class OnlineFormatter(private val context: Context) {

    fun getOnlineStatusForProfile(profile: Profile?): CharSequence {
        // Only a User whose online visible status is present gets text; any other Profile, or a
        // missing field, gives an empty string.
        val status = (profile as? User)?.online?.visibleStatus ?: return ""
        return when {
            status.isOnline -> context.getString(R.string.vkim_online)
            // lastSeen goes to getRelativeTimeSpanString as milliseconds since the epoch, rounded
            // to minutes, as in "5 minutes ago". A value of 0 or less counts as unknown and gives
            // empty text.
            status.lastSeen > 0 -> context.getString(
                R.string.vkim_last_seen,
                DateUtils.getRelativeTimeSpanString(status.lastSeen, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
            )
            else -> ""
        }
    }
}
