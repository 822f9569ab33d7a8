/*
 * The calls an end-of-live presenter makes on its view: fill in the owner, hide the
 * recommendations, and reach the follow buttons and the recommended list, which it then drives
 * through their own contracts. The presenter wiring comes from BaseView.
 */
package com.vk.libvideo.a0.i.d;

import com.vk.libvideo.live.base.BaseView;
import com.vk.libvideo.live.views.addbutton.AddButtonViewContract;
import com.vk.libvideo.live.views.recommended.RecommendedViewContract;

/**
 * Контракт между презентером окончания трансляции и его View
 */

public interface EndViewContract extends BaseView<EndContract> {
    void showUserInfo(String name, boolean female, boolean isGroup, String avatarUrl, String maskUrl);

    void hideRecommended();

    AddButtonViewContract getAddButton();

    AddButtonViewContract getImgAddButton();

    RecommendedViewContract getRecommendedView();
}
