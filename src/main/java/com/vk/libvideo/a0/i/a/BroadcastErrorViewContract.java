/*
 * View side of the broadcast error panel, typed to its presenter contract.
 */
package com.vk.libvideo.a0.i.a;

import com.vk.libvideo.live.base.BaseView;

public interface BroadcastErrorViewContract extends BaseView<BroadcastErrorContract> {
}
