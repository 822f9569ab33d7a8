/*
 * A single shared list item for the "nothing found" row. The private constructor leaves INSTANCE
 * as its only instance, and its id comes from the ListItem default.
 */
package com.vk.im.ui.components.contacts.vc.e;

import com.vk.im.ui.views.adapter_delegate.ListItem;

public final class NotFoundItem implements ListItem
{
    public static final NotFoundItem INSTANCE = new NotFoundItem();

    private NotFoundItem()
    {
    }


    @Override
    public int getItemId()
    {
        return ListItem.DefaultImpls.getItemId(this);
    }
}
