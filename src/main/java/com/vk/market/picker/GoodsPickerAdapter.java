/*
 * Binds FaveGoodViewModel items into GoodsPickerViewHolder rows. Creating a row inflates a fixed
 * layout and gives the holder the Integer listener. Binding just hands the model to the holder.
 */
package com.vk.market.picker;

import android.view.ViewGroup;

import com.vk.extensions.ViewExtKt;
import com.vk.market.common.GoodsAdapterBinder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class GoodsPickerAdapter implements GoodsAdapterBinder<FaveGoodViewModel, GoodsPickerViewHolder> {
    public GoodsPickerAdapter() {
    }

    @Override
    public GoodsPickerViewHolder createViewHolder(ViewGroup parent, Function1<? super Integer, Unit> listener) {
        return new GoodsPickerViewHolder(ViewExtKt.inflate(parent, 2131558929, false), listener);
    }

    @Override
    public void bindViewHolder(GoodsPickerViewHolder holder, FaveGoodViewModel model) {
        holder.bind(model);
    }
}
