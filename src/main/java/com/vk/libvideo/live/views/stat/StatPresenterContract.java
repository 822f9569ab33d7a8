/*
 * Declares the statistics presenter's calls: load the data, set the stream duration, and add a
 * user as a friend from a list position.
 */
package com.vk.libvideo.live.views.stat;

import com.vk.dto.user.UserProfile;
import com.vk.libvideo.live.base.BasePresenter;

/**
 * Presenter side of the stream statistics screen.
 */
public interface StatPresenterContract extends BasePresenter {
    void addFriend(UserProfile user, int position);

    void setDuration(int duration);

    void loadData();
}
