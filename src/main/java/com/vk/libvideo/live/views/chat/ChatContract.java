/*
 * Presenter interface for a live chat feed: events are added bare, with community and user data,
 * with a video attachment, or with a ban flag, and can later be removed, updated or pinned.
 */
package com.vk.libvideo.live.views.chat;

import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.live.LiveEventModel;
import com.vk.dto.user.UserProfile;
import com.vk.libvideo.live.base.BasePresenter;

public interface ChatContract  extends BasePresenter {
    void addEvent(LiveEventModel event);

    void addEventWithUser(LiveEventModel event, Group community, UserProfile user);

    void addEventWithAttachment(LiveEventModel event, Group community, UserProfile user, VideoFile videoFile);

    void addEventWithFlag(LiveEventModel event, boolean isExpertBaned);

    void removeEvent(LiveEventModel event);

    /**
     * Takes the same isExpertBaned flag as addEventWithFlag alongside the event.
     */
    void updateEvent(LiveEventModel event, boolean isExpertBaned);

    /**
     * pinned sets whether the event is pinned or unpinned.
     */
    void setEventPinned(LiveEventModel event, boolean pinned);
}
