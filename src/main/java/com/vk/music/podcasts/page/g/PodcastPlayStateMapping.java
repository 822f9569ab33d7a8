/*
 * Maps PlayState ordinals to case numbers: PLAYING is 1, PAUSED is 2, and every other state keeps
 * the default 0.
 */
package com.vk.music.podcasts.page.g;

import com.vk.music.player.PlayState;

public final class PodcastPlayStateMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[PlayState.values().length];

    static {
        $EnumSwitchMapping$0[PlayState.PLAYING.ordinal()] = 1;
        $EnumSwitchMapping$0[PlayState.PAUSED.ordinal()] = 2;
    }
}
