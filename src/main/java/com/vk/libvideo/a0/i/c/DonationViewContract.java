/*
 * View side of the donation queue, which receives each card as the presenter shows it.
 */
package com.vk.libvideo.a0.i.c;

import com.vk.libvideo.a0.i.c.f.DonationDisplay;
import com.vk.libvideo.live.base.BaseView;

public interface DonationViewContract extends BaseView<DonationPresenterContract> {
    void addDisplay(DonationDisplay display);
}
