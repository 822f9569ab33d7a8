/*
 * A stateless search list row kept as one shared INSTANCE. Its id comes from the shared default,
 * unlike the picker LoadMoreItem, whose id is fixed at 13.
 */
package com.vk.im.ui.components.msg_search.vc;

public final class LoadMoreItem implements MsgSearchListItem
{
    public static final LoadMoreItem INSTANCE = new LoadMoreItem();

    private LoadMoreItem()
    {
    }

    @Override
    public int getItemId()
    {
        return MsgSearchListItem.DefaultImpls.getItemId(this);
    }
}
