/*
 * Drives a spectators view for one video, seen from the viewer side. The constructor picks the
 * display name, avatar and badge flags from the user or group and binds them, then sets or hides
 * the live info once. Later, spectator snapshots update the viewer count and live time, and time
 * ticks reveal and update the elapsed-time text. Tapping the owner logs a stat event when a stat
 * sink is set, then opens the video owner's profile.
 */
package com.vk.libvideo.live.views.spectators;

import com.vk.bridges.UsersBridgeProvider;
import com.vk.dto.common.VerifyInfo;
import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.live.LiveSpectators;
import com.vk.dto.user.UserProfile;
import com.vk.libvideo.live.base.LiveStatNew;

import io.reactivex.disposables.Disposable;

public class SpectatorsPresenter implements SpectatorsPresenterContract {
    private final UserProfile user;
    private final Group group;
    private final VideoFile video;
    private boolean isLive;

    private final SpectatorsContract view;

    private Disposable subscription;

    private LiveStatNew liveStat;

    public SpectatorsPresenter(VideoFile video, UserProfile user, Group group, boolean isLive, SpectatorsContract spectatorsView) {
        this.user = user;
        this.group = group;
        this.video = video;
        this.isLive = isLive;
        this.view = spectatorsView;

        String name = null;
        String avatar = null;

        boolean isFire = false;
        boolean isVerified = false;
        VerifyInfo info = null;

        if (user != null) {
            name = user.fullName;
            avatar = user.photo;
            if (user.verifyInfo != null && user.verifyInfo.hasBadge()) {
                isFire = this.user.verifyInfo.isFire();
                isVerified = this.user.verifyInfo.isVerified();
                info = this.user.verifyInfo;
            }
        }

        // Group data is applied after user data, so when both are given the group's name and
        // avatar win. If only the user has a badge, the user's flags and info stay in place.
        if (group != null) {
            name = group.name;
            avatar = group.photo;
            if (group.verifyInfo != null && group.verifyInfo.hasBadge()) {
                isFire = this.group.verifyInfo.isFire();
                isVerified = this.group.verifyInfo.isVerified();
                info = this.group.verifyInfo;
            }
        }

        view.bindUser(name, avatar, isVerified, isFire, info);
        if (isLive) {
            // A liveFlag of 1 turns on the dot; the time shown is the video's stored liveTime
            // until a snapshot brings a fresh one.
            view.setLiveState(video.liveFlag == 1, video.liveTime);
        } else {
            view.hideLiveInfo();
        }
    }

    @Override
    public void setLiveStat(LiveStatNew stat) {
        liveStat = stat;
    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        if (subscription != null) {
            // The reference is cleared after disposing so a second destroy call does nothing.
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void openOwnerProfile() {
        if (liveStat != null) {
            // The stat event is logged before the profile opens, and only when setLiveStat has
            // provided a sink.
            liveStat.onProfileOpen(video.ownerId);
        }
        UsersBridgeProvider.get().openProfile(view.getContext(), video.ownerId, null);
    }

    @Override
    public void onSpectatorsUpdated(LiveSpectators spectators) {
        // Only snapshots with status 6, 2 or 5 update the view; any other status is ignored
        // entirely, viewer count included.
        if (spectators.status == 6 || spectators.status == 2 || spectators.status == 5) {
            if (isLive) {
                view.setLiveState(video.liveFlag == 1, spectators.time);
            }
            view.setCurrentViewers(spectators.currentViewers);
        }
    }

    @Override
    public void onTimeUpdated(int time) {
        if (view != null) {
            // Shown on every tick, which is harmless after the first; this is what first makes the
            // time views visible.
            view.showTimeViews();
            view.setTimeText(time);
        }
    }

    /** A viewer's header opens the live's owner. */
    @Override
    public boolean isOwnerClickable() {
        return true;
    }

    @Override
    public boolean isNotLive() {
        // Mirrors the isLive flag given at construction, which no shown method changes.
        return !isLive;
    }
}
