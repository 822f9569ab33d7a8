/*
 * An adapter that shows at most one item: the count is 1 while an item is set and 0 for null.
 */
package com.vk.lists;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SingleAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Clearable {

    protected T item;

    @Override
    public void clear() {
        // Setting null drops the count to zero.
        this.setItem(null);
    }

    public void setItem(T item) {
        this.item = item;
        // Each change, even to the same item, redraws the whole list.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.item == null ? 0 : 1;
    }

    public T getItem() { return this.item; }
}
