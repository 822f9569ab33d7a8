/*
 * Presenter contract adding nothing to the base lifecycle methods.
 */
package com.vk.libvideo.a0.i.h;

import com.vk.libvideo.live.base.BasePresenter;

public interface UpcomigContract extends BasePresenter {
}
