/*
 * Looks up a member's display text in ProfilesSimpleInfo by member type: users, emails and groups
 * each come from their own collection by id. The two methods differ only for users, where one uses
 * the full name and the other getFirstNameNom. Neither returns null: a missing entry, a null name
 * or any other member type gives an empty string.
 */
package com.vk.im.ui.components.dialogs_list.formatters;

import com.vk.im.engine.models.MemberType;
import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.emails.Email;
import com.vk.im.engine.models.groups.Group;
import com.vk.im.engine.models.users.User;

/**
 * Extensions for member class.
 */

public final class MemberInfoExt {

    /**
     * Returns display name of a member if it exists in profiles, otherwise an empty string.
     */
    public static final String getDisplayName(ProfilesSimpleInfo profilesInfo, int memberId, MemberType memberType) {
        String displayName;

        // A null memberType makes this switch throw NullPointerException before any lookup.
        switch (memberType) {
            case USER:
                final User user = profilesInfo.getUsers().get(memberId);
                displayName = user != null ? user.getFullName() : null;
                break;
            case EMAIL:
                final Email email = profilesInfo.getEmails().get(memberId);
                displayName = email != null ? email.getEmail() : null;
                break;
            case GROUP:
                final Group group = profilesInfo.getGroups().get(memberId);
                displayName = group != null ? group.getTitle() : null;
                break;
            // Any MemberType other than USER, EMAIL and GROUP yields an empty string.
            default:
                displayName = "";
        }

        // Covers both a missing entry and an entry whose name is null; for example, a user id with
        // no entry makes user null, displayName null and the result "".
        if (displayName == null) {
            displayName = "";
        }

        return displayName;
    }

    /**
     * Returns short display name of a member if it exists in profiles, otherwise an empty string.
     */
    public static final String getShortDisplayName(ProfilesSimpleInfo profilesInfo, int memberId, MemberType memberType) {
        String displayName;

        switch (memberType) {
            case USER:
                final User user = profilesInfo.getUsers().get(memberId);
                // Only this case differs from getDisplayName: the short form uses the user's first
                // name instead of the full name.
                displayName = user != null ? user.getFirstNameNom() : null;
                break;
            case EMAIL:
                final Email email = profilesInfo.getEmails().get(memberId);
                displayName = email != null ? email.getEmail() : null;
                break;
            case GROUP:
                final Group group = profilesInfo.getGroups().get(memberId);
                displayName = group != null ? group.getTitle() : null;
                break;
            default:
                displayName = "";
        }

        // Same empty-string fallback as getDisplayName, so callers never receive null.
        if (displayName == null) {
            displayName = "";
        }

        return displayName;
    }
}
