/*
 * Base for goods list adapters that also act as pagination listeners; subclasses keep the items
 * and supply getItemCount.
 */
package com.vk.market.common;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.lists.Clearable;
import com.vk.lists.PaginationHelper;

import java.util.List;

/**
 * Adapter contract: setItems replaces the whole list, addItems appends to it. The paged view asks
 * it whether the list is empty (to show its loading and empty states).
 */
public abstract class BaseGoodsAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Clearable, PaginationHelper.PaginationListener {
    @Override
    public boolean isEmpty() {
        // Derived from getItemCount alone, so it stays correct after setItems or addItems without
        // any extra state.
        return getItemCount() == 0;
    }

    public abstract void addItems(List<? extends T> list);

    public abstract void setItems(List<? extends T> list);
}
