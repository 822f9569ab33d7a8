/*
 * Declares one operation: showing the buy-subscription page for a given activity.
 */
package com.vk.music.notifications;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public interface MusicBuySubscriptionPageManager {

    void showPage(@NonNull AppCompatActivity activity);
}
