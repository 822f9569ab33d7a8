/*
 * Declares what the end-of-live screen's presenter accepts: a close provider, statistics, a
 * recommended-videos provider and a flag for showing them. It also declares the user actions
 * share, open profile, close and show stories.
 */
package com.vk.libvideo.a0.i.d;

import androidx.annotation.NonNull;

import com.vk.libvideo.a0.LiveCloseProvider;
import com.vk.libvideo.live.base.BasePresenter;
import com.vk.libvideo.live.base.LiveStatNew;
import com.vk.libvideo.live.views.recommended.RecommendedDataProvider;

/**
 * Контракт между окончанием трансляции и объектом управления его View
 */

public interface EndContract extends BasePresenter {
    void setCloseProvider(LiveCloseProvider provider);

    void setLiveStat(@NonNull LiveStatNew stat);

    void setRecommendedDataProvider(RecommendedDataProvider provider);

    void setShowRecommended(boolean show);

    void shareLive();

    void openUserProfile();

    void closeLive();

    void showStoryAfterLive();
}
