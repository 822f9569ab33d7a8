/*
 * Presenter operations that load the floating like icon, a user's image or the link icon.
 */
package com.vk.libvideo.a0.i.f;

import com.vk.libvideo.live.base.BasePresenter;

public interface FlyContract extends BasePresenter {
    void loadFlyIcon(int numberReceivedLikes, long timeMs, boolean isLikeFromProfile);
    void loadFlyImage(int userId, String uri, int numberSpectators, long timeMs, boolean isLikeFromProfile);
    void loadLinkIcon();
}
