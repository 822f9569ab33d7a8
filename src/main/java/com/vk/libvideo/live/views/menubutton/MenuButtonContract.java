/*
 * Declares what a live-stream menu button's presenter must do: check access and ownership, add or
 * remove the video, block notifications, hide or unhide the owner, share, and close the stream.
 */
package com.vk.libvideo.live.views.menubutton;

import com.vk.libvideo.a0.LiveCloseProvider;
import com.vk.libvideo.live.base.BasePresenter;
import com.vk.libvideo.live.base.LiveStatNew;

public interface MenuButtonContract extends BasePresenter {

    boolean isPlayerAvailable();

    void setCloseProvider(LiveCloseProvider closeProvider);

    void setStatListener(LiveStatNew statListener);

    void onCountChanged(int count);

    boolean isAdded();

    /**
     * In MenuButtonPresenter this runs asynchronously and refreshes the values later read by
     * isAdded and isOwnerFound.
     */
    void refreshAccessStatus();

    boolean isOwnerFound();

    boolean isOwner();

    void addLiveVideo();

    void removeLiveVideo();

    boolean isNotificationsBlocked();

    void setNotificationsBlocked(boolean block);

    void setHidden(boolean hidden);

    boolean isHidden();

    boolean canModerate();

    boolean isLiveVideoAvailable();

    void shareVideo();

    void copyLink();

    void unhideUser();

    void openVideoPlayer();

    void hideUser();

    void closeLive();
}
