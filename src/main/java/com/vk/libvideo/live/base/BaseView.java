/*
 * Generic view contract paired with a presenter of type T, with progress display and content
 * clearing.
 */
package com.vk.libvideo.live.base;

import android.content.Context;

public interface BaseView<T> {
    void setPresenter(T _presenter);

    void clearContent();

    Context getContext();

    void showProgress();

    void hideProgress();

    T getPresenter();
}
