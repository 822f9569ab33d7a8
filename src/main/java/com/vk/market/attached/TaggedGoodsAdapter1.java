package com.vk.market.attached;

import android.view.ViewGroup;

import com.vk.extensions.ViewExtKt;
import com.vk.market.common.GoodsAdapter2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Builds and binds holders for tagged goods. The click listener is passed to each holder
 * unchanged.
 */
public final class TaggedGoodsAdapter1 implements GoodsAdapter2<TaggedGoodsAdapter, TaggedGoodsAdapter2> {
    @Override
    public TaggedGoodsAdapter2 createViewHolder(ViewGroup parent, Function1<? super Integer, Unit> listener) {
        return new TaggedGoodsAdapter2(ViewExtKt.inflate(parent, 2131558557, false), listener);
    }

    @Override
    public void bindViewHolder(TaggedGoodsAdapter2 vh, TaggedGoodsAdapter goodItem) {
        vh.bind(goodItem);
    }
}
