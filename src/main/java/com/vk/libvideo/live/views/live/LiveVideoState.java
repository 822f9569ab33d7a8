package com.vk.libvideo.live.views.live;

import com.vk.libvideo.live.views.liveswipe.LiveViewPager;

/**
 * Where one live of the swipe screen is: loading, playing, paused, ended or failed; and whether
 * its page is the one on screen.
 */
public class LiveVideoState {
    public enum Phase {
        LOADING, PLAYING, PAUSED, ENDED, ERROR
    }

    private final LiveView view;
    private final LiveViewPager pager;
    private Phase phase = Phase.LOADING;

    public LiveVideoState(LiveView view, LiveViewPager pager) {
        this.view = view;
        this.pager = pager;
    }

    public Phase getPhase() {
        return phase;
    }

    public void setPhase(Phase phase) {
        this.phase = phase;
    }

    /** The live's page is the one the pager shows. */
    public boolean isOnScreen() {
        return pager == null || pager.getCurLiveView() == view;
    }
}
