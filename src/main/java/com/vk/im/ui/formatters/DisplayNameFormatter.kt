/*
 * Turns profiles, communities, members and dialogs into display strings and always returns a
 * non-empty value, falling back to the ellipsis. The member and dialog overloads look the profile
 * up in ProfilesInfo or ProfilesSimpleInfo and end in formatProfile, so every path shares one
 * fallback chain. The append variants only write the formatted string into the caller's
 * StringBuilder.
 */
package com.vk.im.ui.formatters

import android.content.Context
import androidx.annotation.StringRes
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.UserNameCase

/**
 * The names of people, communities and dialogs as the screens show them; where a name is not
 * known (yet), the ellipsis stands in its place.
 */
class DisplayNameFormatter @JvmOverloads constructor(val ellipsis: String = "\u2026") {

    /**
     * Reads the ellipsis text from a string resource once; the instance keeps that string.
     */
    constructor(context: Context, @StringRes ellipsis: Int) : this(context.getString(ellipsis))

    @JvmOverloads
    fun formatProfile(profile: Profile?, case: UserNameCase = UserNameCase.NOM): String {
        profile ?: return ellipsis
        // The fallback chain runs from the full name in the requested case, to the display name if
        // that is blank, to the ellipsis if both are blank; for example, a profile with a blank
        // full name and display name "Anna" gives "Anna".
        return profile.getFullNameInCase(case).ifBlank { profile.displayName }.ifBlank { ellipsis }
    }

    /**
     * A null group, a null name and a blank name all give the ellipsis: ifBlank turns a blank name
     * into null so that the elvis catches it.
     */
    fun formatGroup(group: Group?): String = group?.name()?.ifBlank { null } ?: ellipsis

    /**
     * A member whose profile findProfile does not return is shown as the ellipsis.
     */
    fun formatMember(member: Member?, info: ProfilesSimpleInfo): String = formatProfile(info.findProfile(member))

    fun formatMember(member: Member?, info: ProfilesInfo): String = formatProfile(info.findProfile(member))

    fun formatMemberWithCase(member: Member?, info: ProfilesInfo, case: UserNameCase): String =
        formatProfile(info.findProfile(member), case)

    fun formatMemberWithCase(member: Member?, info: ProfilesSimpleInfo, case: UserNameCase): String =
        formatProfile(info.findProfile(member), case)

    /** A chat's title; for a one-to-one dialog, the name of the person or community. */
    fun formatDialog(dialog: Dialog, info: ProfilesSimpleInfo): String =
        if (dialog.isChat()) dialog.chatSettings?.title?.ifBlank { null } ?: ellipsis
        else formatMember(dialog.getMember(), info)

    /**
     * Converts to ProfilesSimpleInfo so both overloads share the chat and one-to-one branching
     * above.
     */
    fun formatDialog(dialog: Dialog, info: ProfilesInfo): String = formatDialog(dialog, info.toSimpleInfo())

    fun appendDialog(dialog: Dialog, info: ProfilesSimpleInfo, out: StringBuilder) {
        out.append(formatDialog(dialog, info))
    }

    fun appendDialog(dialog: Dialog, info: ProfilesInfo, out: StringBuilder) {
        out.append(formatDialog(dialog, info))
    }

    fun appendProfile(profile: Profile?, out: StringBuilder) {
        out.append(formatProfile(profile))
    }

    /** The member's name; [full] asks for the full name rather than the name shown in lists. */
    @JvmOverloads
    fun appendMember(member: Member?, info: ProfilesSimpleInfo, out: StringBuilder, full: Boolean = false) {
        out.append(name(info.findProfile(member), full))
    }

    @JvmOverloads
    fun appendMember(member: Member?, info: ProfilesInfo, out: StringBuilder, full: Boolean = false) {
        out.append(name(info.findProfile(member), full))
    }

    /**
     * With full set, this uses formatProfile's chain; otherwise it uses the display name, falling
     * back to that chain when the display name is blank.
     */
    private fun name(profile: Profile?, full: Boolean): String {
        profile ?: return ellipsis
        return if (full) formatProfile(profile) else profile.displayName.ifBlank { formatProfile(profile) }
    }
}
