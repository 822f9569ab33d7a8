/*
 * Actions the end-of-broadcast screen asks of its presenter, in addition to the lifecycle calls
 * inherited from BasePresenter.
 */
package com.vk.libvideo.a0.i.e;

import com.vk.libvideo.a0.StatProvider;
import com.vk.libvideo.live.base.BasePresenter;

public interface EndBroadcastPresenterContract extends BasePresenter {
    void openVideo();
    void updatePublishSettings();
    boolean canPublish();
    void publish(boolean needShowed);
    void setStatProvider(StatProvider provider);
    void deleteVideo();
    void finishBroadcast();
    void reportStats();
}
