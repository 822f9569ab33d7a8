/*
 * Presenter for the upcoming view that keeps no state: the constructor stores none of its
 * arguments and every lifecycle method is empty.
 */
package com.vk.libvideo.a0.i.h;

import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;

public class UpcomingPresenter implements UpcomigContract {
    public UpcomingPresenter(VideoFile videoFile, UserProfile owner, Group currentTopGroup, UpcomigContractView upcomigContractView) {
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }
}
