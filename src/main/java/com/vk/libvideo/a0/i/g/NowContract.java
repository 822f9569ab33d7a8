/*
 * View contract: reports expansion, takes the list adapter, shows the spectator count.
 */
package com.vk.libvideo.a0.i.g;

import com.vk.libvideo.live.base.BaseView;

public interface NowContract extends BaseView<NowPresenterContract> {

    boolean getExpanded();

    void setupAdapter(NowAdapter adapter);

    void showSpectatorCount(int count);
}
