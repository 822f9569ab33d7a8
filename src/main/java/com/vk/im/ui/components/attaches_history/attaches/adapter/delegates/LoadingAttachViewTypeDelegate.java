/*
 * Supplies the list row shown for a loading placeholder. isForItem accepts only LoadingItem
 * instances, and createViewHolder inflates the vkim_history_attach_loading layout without
 * attaching it to the parent, leaving that to the list.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates;

import android.view.View;
import android.view.ViewGroup;

import com.vk.extensions.ViewExtKt;
import com.vk.im.ui.R;
import com.vk.im.ui.components.attaches_history.attaches.l.LoadingItem;
import com.vk.im.ui.views.adapter_delegate.ListItem;
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder;
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate;

public final class LoadingAttachViewTypeDelegate extends ViewTypeDelegate<LoadingItem> {

    @Override
    public ListItemViewHolder<LoadingItem> createViewHolder(ViewGroup parent) {
        return new LoadingViewHolder(ViewExtKt.inflate(parent, R.layout.vkim_history_attach_loading, false));
    }

    @Override
    public boolean isForItem(ListItem item)
    {
        return item instanceof LoadingItem;
    }

    public final class LoadingViewHolder extends ListItemViewHolder<LoadingItem> {

        public LoadingViewHolder(View view)
        {
            super(view);
        }

        /**
         * Left empty, so the row always shows the layout exactly as inflated, whatever item it is
         * bound to.
         */
        @Override
        public void bind(LoadingItem item)
        {
        
        }
    }
}
