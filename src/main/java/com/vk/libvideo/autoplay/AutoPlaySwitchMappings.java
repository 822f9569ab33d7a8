/*
 * Maps enum constants to small case numbers so that switch statements can branch on them. Each
 * array is sized by its enum's values() and indexed by ordinal, and any constant not listed keeps
 * the default 0.
 */
package com.vk.libvideo.autoplay;

import com.vk.dto.common.AdSection;
import com.vk.libvideo.VideoTracker;

public final class AutoPlaySwitchMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[VideoAutoPlay.AutoPlayState.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        // PLAY is the only state given a case, so every other AutoPlayState reads 0 here.
        $EnumSwitchMapping$0[VideoAutoPlay.AutoPlayState.PLAY.ordinal()] = 1;
        $EnumSwitchMapping$1 = new int[VideoTracker.PlayerType.values().length];
        $EnumSwitchMapping$1[VideoTracker.PlayerType.CAROUSEL.ordinal()] = 1;
        $EnumSwitchMapping$2 = new int[VideoTracker.PlayerType.values().length];
        $EnumSwitchMapping$2[VideoTracker.PlayerType.INLINE.ordinal()] = 1;
        // INLINE, CAROUSEL and FULLSCREEN get 1, 2 and 3 in this table. A lookup for CAROUSEL
        // therefore yields 2 here but 1 in $EnumSwitchMapping$1.
        $EnumSwitchMapping$2[VideoTracker.PlayerType.CAROUSEL.ordinal()] = 2;
        $EnumSwitchMapping$2[VideoTracker.PlayerType.FULLSCREEN.ordinal()] = 3;
        $EnumSwitchMapping$3 = new int[AdSection.values().length];
        $EnumSwitchMapping$3[AdSection.PREROLL.ordinal()] = 1;
        $EnumSwitchMapping$3[AdSection.MIDROLL.ordinal()] = 2;
        $EnumSwitchMapping$3[AdSection.POSTROLL.ordinal()] = 3;
    }
}
