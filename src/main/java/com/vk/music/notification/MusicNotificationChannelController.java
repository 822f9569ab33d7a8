/*
 * Declares the contract for creating, checking and deleting music notification channels; the
 * existence check targets API level 26.
 */
package com.vk.music.notification;

import android.annotation.TargetApi;
import android.content.Context;

import androidx.annotation.NonNull;

public interface MusicNotificationChannelController {

    void createChannels();

    @TargetApi(26)
    boolean checkChannelExists(@NonNull Context context, @NonNull String channelId);

    void deleteChannels();
}
