package com.vk.libvideo.live.views.spectators;

import com.vk.dto.live.LiveSpectators;
import com.vk.libvideo.live.base.BasePresenter;
import com.vk.libvideo.live.base.LiveStatNew;

/**
 * Presenter driving a SpectatorsContract view with viewer count and live time.
 */
public interface SpectatorsPresenterContract extends BasePresenter {
    void openOwnerProfile();

    void setLiveStat(LiveStatNew stat);

    void onSpectatorsUpdated(LiveSpectators spectators);

    void onTimeUpdated(int time);

    boolean isNotLive();

    /** Whether a tap on the owner's photo or name opens his page. */
    boolean isOwnerClickable();
}
