package com.vk.im.ui.components.viewcontrollers.msg_list.k;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

/** Controller for list of items with date. */
@UiThread
public interface StickyDateListController {

    /** Search for the sticky item position. It means the position of item which should be pinned. */
    int findStickyPosition(@NonNull Rect boundsRect);

    /** Get the date of item by position. */
    @Nullable
    Long getDateAt(int position);

    /** Get the next date position after at the left top item. */
    int findNextDatePosition(@NonNull Rect boundsRect);

    /** Get bounds of item by position. */
    boolean getItemRect(int position, @NonNull Rect outRect);

    /** Set the flag that indicates the state of item is pinned to top or not. */
    void setItemPinned(int position, boolean isPinned);
}
