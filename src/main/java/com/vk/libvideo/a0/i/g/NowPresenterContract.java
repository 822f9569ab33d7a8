/*
 * Presenter contract that takes the spectators to show and can refresh them.
 */
package com.vk.libvideo.a0.i.g;

import com.vk.dto.live.LiveSpectators;
import com.vk.libvideo.live.base.BasePresenter;

public interface NowPresenterContract extends BasePresenter {
    void setSpectators(LiveSpectators spectators);

    void refresh();
}
