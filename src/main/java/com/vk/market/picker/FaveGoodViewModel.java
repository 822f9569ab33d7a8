/*
 * A good view model that also carries a favourite flag, with every other value passed unchanged to
 * GoodViewModel.
 */
package com.vk.market.picker;

import com.vk.dto.photo.Photo;
import com.vk.market.common.GoodViewModel;

public final class FaveGoodViewModel extends GoodViewModel {
    private final boolean fave;

    public FaveGoodViewModel(String title, String subtitle, long id, String price, Photo photo, Object extra, boolean fave) {
        super(title, subtitle, id, price, photo, extra);
        this.fave = fave;
    }

    public final boolean isFave() {
        return this.fave;
    }
}
