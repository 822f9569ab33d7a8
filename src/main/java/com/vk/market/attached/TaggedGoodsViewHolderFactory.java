/*
 * Connects tagged goods to the generic goods list: createViewHolder inflates the item layout into
 * a new TaggedGoodsViewHolder, and bindViewHolder hands each item to that holder.
 */
package com.vk.market.attached;

import android.view.ViewGroup;

import com.vk.extensions.ViewExtKt;
import com.vk.market.common.GoodsAdapterBinder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Builds and binds holders for tagged goods. The click listener is passed to each holder
 * unchanged.
 */
public final class TaggedGoodsViewHolderFactory implements GoodsAdapterBinder<TaggedGoodViewModel, TaggedGoodsViewHolder> {
    @Override
    public TaggedGoodsViewHolder createViewHolder(ViewGroup parent, Function1<? super Integer, Unit> listener) {
        return new TaggedGoodsViewHolder(ViewExtKt.inflate(parent, 2131558557, false), listener);
    }

    @Override
    public void bindViewHolder(TaggedGoodsViewHolder vh, TaggedGoodViewModel goodItem) {
        // All per-item work, including the activated flag, happens in TaggedGoodsViewHolder.bind.
        vh.bind(goodItem);
    }
}
