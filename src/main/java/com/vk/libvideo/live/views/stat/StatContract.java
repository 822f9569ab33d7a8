/*
 * Stats screen view: the presenter switches loading, stats and error states and supplies the
 * adapter.
 */
package com.vk.libvideo.live.views.stat;

import com.vk.libvideo.live.base.BaseView;

public interface StatContract extends BaseView<StatPresenterContract> {
    void showLoading();

    void showStats();

    void setupAdapter(StatAdapter adapter);

    void showError();
}
