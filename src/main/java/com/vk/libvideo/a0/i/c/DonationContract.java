/*
 * Presenter contract for incoming donations: gifts with a combo factor and text messages, each
 * tagged with its sender.
 */
package com.vk.libvideo.a0.i.c;

import com.vk.dto.gift.CatalogedGift;
import com.vk.dto.user.UserProfile;
import com.vk.libvideo.live.base.BasePresenter;

public interface DonationContract extends BasePresenter {
    void addGift(CatalogedGift gift, UserProfile fromUser, int comboFactor);

    void addText(String text, UserProfile fromUser);
}
