/*
 * View side of the spectators header, which shows the viewer count, elapsed time, live state and
 * owner identity for a SpectatorsPresenterContract.
 */
package com.vk.libvideo.live.views.spectators;

import com.vk.dto.common.VerifyInfo;
import com.vk.libvideo.live.base.BaseView;

public interface SpectatorsContract extends BaseView<SpectatorsPresenterContract> {
    void setCurrentViewers(int count);

    void setTimeText(int time);

    void showTimeViews();

    void setLiveState(boolean showDot, int time);

    void hideLiveInfo();

    void bindUser(String name, String avatar, boolean verify, boolean fire, VerifyInfo verifyInfo);
}
