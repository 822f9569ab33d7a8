/*
 * Binds a tagged good through the shared goods holder and mirrors its activated flag on one marker
 * view inside the item.
 */
package com.vk.market.attached;

import android.view.View;

import com.vk.extensions.ViewExtKt;
import com.vk.market.common.BaseGoodsViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Typed to TaggedGoodViewModel, so the base bind receives the flag-carrying item and this class
 * only adds the marker.
 */
public final class TaggedGoodsViewHolder extends BaseGoodsViewHolder<TaggedGoodViewModel> {
    private final View activeView;

    /**
     * The marker view is looked up once here, so bind only toggles its state.
     */
    public TaggedGoodsViewHolder(View view, Function1<? super Integer, Unit> listener) {
        super(view, listener);
        this.activeView = ViewExtKt.findView(view, 2131362791);
    }

    @Override
    public void bind(TaggedGoodViewModel goodItem) {
        // Base binding runs first, then the flag is set, so a reused holder always shows the
        // current item's state.
        super.bind(goodItem);
        this.activeView.setActivated(goodItem.isActivated());
    }
}
