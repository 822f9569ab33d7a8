package com.vk.libvideo.live.views.recommended;

import com.vk.libvideo.live.base.BasePresenter;

/** Presenter of a list of recommended lives; the swipe screen fills its adapter once (then it is loaded). */
public interface RecommendedContract extends BasePresenter {
    RecommendedAdapter getAdapter();

    boolean isLoaded();

    void setLoaded(boolean loaded);
}
