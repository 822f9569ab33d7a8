package com.vk.libvideo.ad;

import com.vk.dto.common.AdSection;

// Switch table that maps AdSection values to case indices.
public final class AdSectionMapping {
    /**
     * The array is sized by AdSection.values(), so any section not listed here keeps 0, which
     * matches no case.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[AdSection.values().length];

    static {
        $EnumSwitchMapping$0[AdSection.PREROLL.ordinal()] = 1;
        $EnumSwitchMapping$0[AdSection.POSTROLL.ordinal()] = 2;
        $EnumSwitchMapping$0[AdSection.MIDROLL.ordinal()] = 3;
    }
}
