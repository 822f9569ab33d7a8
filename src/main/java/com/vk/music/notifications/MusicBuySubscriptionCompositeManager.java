/*
 * Chooses between a phone and a tablet implementation each time the buy-subscription page is
 * requested. It forwards the activity unchanged to whichever delegate is picked.
 */
package com.vk.music.notifications;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public final class MusicBuySubscriptionCompositeManager implements MusicBuySubscriptionPageManager {

    @NonNull
    private final MusicBuySubscriptionPageManager phoneManager;

    @NonNull
    private final MusicBuySubscriptionPageManager tabletManager;

    public MusicBuySubscriptionCompositeManager(
            @NonNull MusicBuySubscriptionPageManager phoneManager,
            @NonNull MusicBuySubscriptionPageManager tabletManager
    ) {
        this.phoneManager = phoneManager;
        this.tabletManager = tabletManager;
    }

    /**
     * The choice is made on every call from the activity's resource boolean music_use_tablet_ui,
     * so resource qualifiers and configuration changes decide the layout rather than a value fixed
     * at construction.
     */
    @Override
    public void showPage(@NonNull AppCompatActivity activity) {
        (activity.getResources().getBoolean(R.bool.music_use_tablet_ui)
                ? tabletManager
                : phoneManager).showPage(activity);
    }
}
