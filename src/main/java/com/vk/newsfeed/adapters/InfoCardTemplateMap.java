package com.vk.newsfeed.adapters;

import com.vk.dto.newsfeed.entries.AbstractProfilesRecommendations;

// Switch mapping of info card templates to case indices.
public final class InfoCardTemplateMap {
    /**
     * Sized by the number of template constants; entries left at 0 mean no case matches.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[AbstractProfilesRecommendations.InfoCard.Template.values().length];

    static {
        // Only the import_ template maps to case 1.
        $EnumSwitchMapping$0[AbstractProfilesRecommendations.InfoCard.Template.import_.ordinal()] = 1;
    }
}
