package com.vk.market.picker;

import android.view.ViewGroup;

import com.vk.extensions.ViewExtKt;
import com.vk.market.common.GoodsAdapter2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Creates and binds picker item holders; each call inflates a fresh item view without attaching it
 * to the parent.
 */
final class GoodsPickerAdapter implements GoodsAdapter2<FaveGoodViewModel, GoodsPickerAdapter2> {
    public GoodsPickerAdapter() {
    }

    @Override
    public GoodsPickerAdapter2 createViewHolder(ViewGroup parent, Function1<? super Integer, Unit> listener) {
        return new GoodsPickerAdapter2(ViewExtKt.inflate(parent, 2131558929, false), listener);
    }

    @Override
    public void bindViewHolder(GoodsPickerAdapter2 holder, FaveGoodViewModel model) {
        holder.bind(model);
    }
}
