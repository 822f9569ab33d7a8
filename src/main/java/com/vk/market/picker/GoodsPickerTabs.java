/*
 * Makes the two goods picker tabs. Each method inflates its own layout for parent, then passes
 * that view and the click callback to a tab controller's Companion.create and returns the
 * controller.
 */
package com.vk.market.picker;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.vk.extensions.ViewExtKt;
import com.vk.fave.entities.FaveResponseEntries;
import com.vk.market.common.RecyclerController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class GoodsPickerTabs {
    /**
     * The only instance, since the constructor is private; the class holds no state.
     */
    public static final GoodsPickerTabs instance = new GoodsPickerTabs();

    private GoodsPickerTabs() {
    }

    public final RecyclerController<FaveResponseEntries, FaveGoodViewModel, ViewHolder> createGoodsTab(ViewGroup parent, Function1<Object, Unit> onItemClick) {
        View view = ViewExtKt.inflate(parent, 2131558930, false);
        return GoodsTabController.Companion.create(view, onItemClick);
    }

    /**
     * Unlike the goods tab, the links tab also takes onRetry and forwards it to its controller.
     */
    public final RecyclerController<FaveResponseEntries, FaveGoodViewModel, ViewHolder> createLinksTab(ViewGroup parent, Function1<Object, Unit> onItemClick, Function0<Unit> onRetry) {
        View view = ViewExtKt.inflate(parent, 2131558931, false);
        return LinksTabController.Companion.create(view, onItemClick, onRetry);
    }
}
