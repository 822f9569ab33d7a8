/*
 * Presenter contract for the pre-live countdown: it takes a broadcast provider and supports
 * cancelling.
 */
package com.vk.libvideo.a0.i.b;

import com.vk.libvideo.a0.LiveBroadcastProvider;
import com.vk.libvideo.live.base.BasePresenter;

public interface CounterContract extends BasePresenter {
    void attachProvider(LiveBroadcastProvider provider);

    void cancel();
}
