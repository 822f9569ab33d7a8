/*
 * Adds a list of action buttons to a RecommendedProfile built from the same UserProfile. The list
 * is stored as passed, with no copy or null check.
 */
package com.vk.dto.common;

import com.vk.dto.user.UserProfile;

import java.util.List;

/** A recommended profile with buttons of its own (add, write ...), two at most shown. */
public class ActionableRecommendedProfile extends RecommendedProfile {
    private final List<ActionButton> buttons;

    public ActionableRecommendedProfile(UserProfile profile, List<ActionButton> buttons) {
        super(profile);
        this.buttons = buttons;
    }

    public List<ActionButton> getButtons() {
        return buttons;
    }
}
