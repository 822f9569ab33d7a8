/*
 * Presenter contract for the broadcast error panel: attach a broadcast view, retry or cancel.
 */
package com.vk.libvideo.a0.i.a;

import com.vk.libvideo.live.base.BasePresenter;
import com.vk.libvideo.live.views.broadcast.BroadcastContract;

public interface BroadcastErrorContract extends BasePresenter {
    void attachView(BroadcastContract view);

    void retry();

    void cancel();
}
