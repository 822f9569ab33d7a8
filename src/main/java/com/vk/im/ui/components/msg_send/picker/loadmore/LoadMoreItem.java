package com.vk.im.ui.components.msg_send.picker.loadmore;

import com.vk.im.ui.components.msg_send.picker.LoadMore;
import com.vk.im.ui.components.msg_send.picker.PickerListItem;

/**
 * An item that can present a "Load more" button in the end of a list
 *
 */
public final class LoadMoreItem implements PickerListItem, LoadMore {
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final LoadMoreItem INSTANCE = new LoadMoreItem();

    private LoadMoreItem() {
    }

    @Override
    public int getItemId() {
        // Fixed id 13 keeps this row apart from other picker items, such as LocationStateItem with
        // 7.
        return 13;
    }
}
