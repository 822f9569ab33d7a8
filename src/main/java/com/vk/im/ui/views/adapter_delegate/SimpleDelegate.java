/*
 * Matches list items by their runtime class and builds view holders for them through a supplied
 * factory function, so one small delegate covers one item type.
 */
package com.vk.im.ui.views.adapter_delegate;

import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;

public final class SimpleDelegate<T extends ListItem> extends ViewTypeDelegate<T> {

    private final Class<?> classType;
    private final Function1<ViewGroup,ListItemViewHolder<T>> factory;

    public SimpleDelegate(Class<?> classType, Function1<? super ViewGroup, ? extends ListItemViewHolder<T>> factory) {
        this.classType = classType;
        this.factory = (Function1<ViewGroup,ListItemViewHolder<T>>)factory;
    }

    @Override
    public ListItemViewHolder<T> createViewHolder(ViewGroup parent) {
        return factory.invoke(parent);
    }

    @Override
    public boolean isForItem(ListItem item) {
        // Subclasses of classType also match, and a null item throws NullPointerException here.
        return classType.isAssignableFrom(item.getClass());
    }
}
