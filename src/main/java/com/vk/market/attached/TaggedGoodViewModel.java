/*
 * Extends the shared good item with one flag that is set only by the constructor and read by
 * TaggedGoodsViewHolder for its marker's activated state.
 */
package com.vk.market.attached;

import com.vk.dto.photo.Photo;
import com.vk.market.common.GoodViewModel;

/**
 * Good item for a tag list that also carries whether its link is active. The holder shows this
 * flag as its activated state.
 */
public final class TaggedGoodViewModel extends GoodViewModel {
    private final boolean activated;

    public final boolean isActivated() {
        return this.activated;
    }

    public TaggedGoodViewModel(String id, String title, long price, String priceText, Photo photo, Object source, boolean activated) {
        // All other fields go to GoodViewModel unchanged.
        super(id, title, price, priceText, photo, source);
        this.activated = activated;
    }
}
