/*
 * An immutable wrapper around a single user profile, set once in the constructor and read through
 * getProfile.
 */
package com.vk.dto.common;

import com.vk.dto.user.UserProfile;

/** A profile the app recommends (to add as a friend, to follow): the user and why. */
public class RecommendedProfile {
    private final UserProfile profile;

    public RecommendedProfile(UserProfile profile) {
        this.profile = profile;
    }

    public UserProfile getProfile() {
        return profile;
    }
}
