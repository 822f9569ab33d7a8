/*
 * The calls a presenter makes to fill the end-of-broadcast screen: viewer count and profiles,
 * publish settings and button text, and whether the open, publish, delete and settings controls
 * are shown.
 */
package com.vk.libvideo.a0.i.e;

import com.vk.dto.user.UserProfile;
import com.vk.libvideo.live.base.BaseView;

import java.util.Set;

public interface EndBroadcastContract extends BaseView<EndBroadcastPresenterContract> {
    void setPublishButtonText(String text);
    void setPublishButtonVisibility(boolean visible);
    void setOpenButtonVisibility(boolean visible);
    void setPublishSettings(String text);
    void showViewers(int totalCount, Set<UserProfile> viewers);
    void setDeleteButtonVisibility(boolean visible);
    void setPublishSettingsVisibility(boolean visible);
}
