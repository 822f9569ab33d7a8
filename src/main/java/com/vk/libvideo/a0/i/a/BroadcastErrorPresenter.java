package com.vk.libvideo.a0.i.a;

import com.vk.libvideo.live.views.broadcast.BroadcastContract;

/**
 * Forwards the error window's buttons to the attached broadcast view. Until attachView is called,
 * retry and cancel do nothing.
 */
public class BroadcastErrorPresenter implements BroadcastErrorContract {

    private BroadcastContract view;

    public BroadcastErrorPresenter(BroadcastErrorViewContract view) {

    }

    @Override
    public void start() {

    }

    /**
     * Asks the attached broadcast view to stop the live stream. With no view attached, this is a
     * no-op.
     */
    // The error panel has nothing running of its own: stopping and pausing leave it as it is.
    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        view = null;
    }

    @Override
    public void retry() {
        if (view != null) {
            view.stopLive();
        }
    }

    @Override
    public void attachView(BroadcastContract view) {
        this.view = view;
    }

    /**
     * Closes the attached broadcast view. With no view attached, this is a no-op.
     */
    @Override
    public void cancel() {
        if (view != null) {
            view.close();
        }
    }
}
