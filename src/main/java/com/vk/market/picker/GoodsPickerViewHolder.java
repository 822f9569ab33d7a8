/*
 * Binds a favourite-goods picker item through the shared goods holder, then shows or hides one
 * badge from the model's fave flag.
 */
package com.vk.market.picker;

import android.view.View;

import com.vk.extensions.ViewExtKt;
import com.vk.market.common.BaseGoodsViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Picker item holder adding a favourite badge to the base binding.
 */
final class GoodsPickerViewHolder extends BaseGoodsViewHolder<FaveGoodViewModel> {
    private final View badgeView;

    public GoodsPickerViewHolder(View itemView, Function1<? super Integer, Unit> listener) {
        super(itemView, listener);
        // Found once per holder, so each bind only sets its visibility.
        this.badgeView = ViewExtKt.findView(itemView, 2131364683);
    }

    public void bind(FaveGoodViewModel model) {
        super.bind(model);
        // GONE, so the badge takes no space when the good is not a favourite.
        this.badgeView.setVisibility(model.isFave() ? View.VISIBLE : View.GONE);
    }
}
