package com.vk.im.ui.components.contacts.vc.e;

import android.view.View;

import androidx.annotation.NonNull;

import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder;

/**
 * Holder for the "nothing found" row; it has no data to bind, so bind does nothing.
 */
public final class NoContactsVh extends ListItemViewHolder<NotFoundItem>
{
    /**
     * Initializes ViewHolder
     *
     * @param itemView which will be used in ViewHolder
     */
    public NoContactsVh(View itemView)
    {
        super(itemView);
    }

    /**
     * NotFoundItem has no fields, so there is nothing to copy into the view.
     */
    @Override
    public void bind(@NonNull NotFoundItem item)
    {

    }
}
