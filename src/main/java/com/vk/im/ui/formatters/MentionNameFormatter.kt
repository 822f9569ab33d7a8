/*
 * Shares one default DisplayNameFormatter, so an unknown member's mention name is the ellipsis,
 * never an empty string.
 */
package com.vk.im.ui.formatters

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo

/** The name a mention puts into the text: the member's name as his profile gives it. */
object MentionNameFormatter {
    private val displayNameFormatter = DisplayNameFormatter()

    @JvmStatic
    fun formatMemberName(member: Member, profiles: ProfilesInfo): String = displayNameFormatter.formatMember(member, profiles)
}
