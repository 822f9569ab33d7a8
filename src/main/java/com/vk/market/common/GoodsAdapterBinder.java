/*
 * createViewHolder wires the click listener into a new holder, and bindViewHolder then fills that
 * holder with one item.
 */
package com.vk.market.common;

import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Plugs item-specific holder creation and binding into a shared goods list.
 */
public interface GoodsAdapterBinder<T extends GoodViewModel, VH extends BaseGoodsViewHolder<T>> {
    void bindViewHolder(VH vh, T t);

    VH createViewHolder(ViewGroup viewGroup, Function1<? super Integer, Unit> listener);
}
