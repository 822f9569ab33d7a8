package com.vk.im.ui.views.adapter_delegate;

import android.view.ViewGroup;

import java.util.List;

/**
 * One delegate per view type; isForItem decides which delegate creates and binds a holder for an
 * item.
 */
public abstract class ViewTypeDelegate<T extends ListItem> {

    public abstract ListItemViewHolder<T> createViewHolder(ViewGroup parent);

    /**
     * Payloads are ignored here, so partial updates rebind the whole item unless a subclass
     * overrides this.
     */
    public void bindViewHolder(ListItemViewHolder<T> holder, T item, List<? extends Object> payloads) {
        holder.bind(item);
    }

    /**
     * @return True if this delegate can create an item view for the given item.
     *
     * @see #createViewHolder(ViewGroup)
     */
    public abstract boolean isForItem(ListItem item);

}
