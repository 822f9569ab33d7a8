/*
 * View contract bound to an UpcomigContract presenter, adding no methods.
 */
package com.vk.libvideo.a0.i.h;

import com.vk.libvideo.live.base.BaseView;

public interface UpcomigContractView extends BaseView<UpcomigContract> {
}
