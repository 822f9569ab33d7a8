package com.vk.libvideo.a0.i.d;

import com.vk.libvideo.live.base.BaseView;
import com.vk.libvideo.live.views.addbutton.AddButtonContract1;
import com.vk.libvideo.live.views.recommended.RecommendedContract1;

/**
 * Контракт между презентером окончания трансляции и его View
 */

public interface EndContract1 extends BaseView<EndContract> {
    void showUserInfo(String name, boolean female, boolean isGroup, String avatarUrl, String maskUrl);

    void hideRecommended();

    AddButtonContract1 getAddButton();

    AddButtonContract1 getImgAddButton();

    RecommendedContract1 getRecommendedView();
}
