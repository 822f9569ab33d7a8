/*
 * Holds one shared instance, reachable only through INSTANCE because the constructor is private.
 * It exposes showSuggestion taking a recommendation source reference.
 */
package com.vk.music.notifications.headset;

import androidx.annotation.NonNull;

final class SuggestPlayMusicNotificationModel {
    public static final SuggestPlayMusicNotificationModel INSTANCE = new SuggestPlayMusicNotificationModel();

    private SuggestPlayMusicNotificationModel() {
    }

    public final void showSuggestion(@NonNull String recommendationSourceRef) {
    }

}
