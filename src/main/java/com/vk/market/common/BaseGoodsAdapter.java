package com.vk.market.common;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.lists.Clearable;

import java.util.List;

/**
 * Adapter contract: setItems replaces the whole list, addItems appends to it.
 */
public abstract class BaseGoodsAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Clearable {
    public abstract void addItems(List<? extends T> list);

    public abstract void setItems(List<? extends T> list);
}
