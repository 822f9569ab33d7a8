/*
 * Presenter API for the add/follow button: performAction handles a click, attachView registers a
 * view, and the setters supply context and stats.
 */
package com.vk.libvideo.live.views.addbutton;

import android.content.Context;

import com.vk.libvideo.live.base.BasePresenter;
import com.vk.libvideo.live.base.LiveStatNew;

public interface AddButtonContract extends BasePresenter {
    void performAction();
    void setContext(Context context);
    void setStat(LiveStatNew statInfo);
    void attachView(AddButtonViewContract view);
}
