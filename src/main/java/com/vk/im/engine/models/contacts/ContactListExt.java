/*
 * Pairs a contact list with its ProfilesInfo. Only the ProfilesInfo is held in a field and
 * returned by the getter.
 */
package com.vk.im.engine.models.contacts;

import com.vk.im.engine.models.Profile;
import com.vk.im.engine.models.ProfilesInfo;

import java.util.List;

public final class ContactListExt {
    private final ProfilesInfo profilesInfo;

    public ContactListExt(List<? extends Profile> contacts, ProfilesInfo profilesInfo) {
        this.profilesInfo = profilesInfo;
    }

    public final ProfilesInfo getProfilesInfo() {
        return this.profilesInfo;
    }
}
