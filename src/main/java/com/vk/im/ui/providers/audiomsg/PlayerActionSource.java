/*
 * Tags an audio message player action with where it came from: toString returns the fixed name,
 * while getAnalyticsName returns a second label that may be null.
 */
package com.vk.im.ui.providers.audiomsg;

import androidx.annotation.Nullable;

import com.vk.audiomsg.player.Source;

public final class PlayerActionSource implements Source {

    private final String name;
    private final String analyticsName;

    public PlayerActionSource(String name, @Nullable String analyticsName) {
        this.name = name;
        this.analyticsName = analyticsName;
    }

    public final String getAnalyticsName() {
        return analyticsName;
    }

    @Override
    public String toString() {
        return name;
    }

}
