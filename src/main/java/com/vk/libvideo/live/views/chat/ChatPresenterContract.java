/*
 * Extends ChatContract with the presenter's enabled flag, setters for paging and counter values, a
 * query the view asks before adding a row, calls that style ranges of a row's text, and the
 * history stream that start subscribes to.
 */
package com.vk.libvideo.live.views.chat;

import com.vk.libvideo.live.base.LiveStatNew;

import io.reactivex.Observable;

/**
 * Extended chat presenter with paging, counters and text ranges.
 */
public interface ChatPresenterContract extends ChatContract {

    /**
     * In ChatPresenter, true from start until destroy.
     */
    boolean isEnabled();

    void setCount(int count);

    void setLimit(int limit);

    void setOffset(int offset);

    void setSize(int size);

    void setStat(LiveStatNew stat);

    /**
     * ChatView asks this before inserting a row, to decide whether to follow the new row.
     */
    boolean isScrolledToEnd();

    /**
     * Colours the characters from start to end with the given color.
     */
    void setTextRange(int start, int end, int color);

    void setTextAt(int first, int second, String text);

    void setRange(int first, int second);

    void setRangeWithFlag(int first, int second, int resId, boolean rightFirst);

    void setRangeWithStep(int f, int t, int step);

    void setUnreadCount(int count);

    /**
     * Streams loaded message batches; offset and limit are passed through to the load as they stand.
     */
    Observable<ChatPresenter.LoadResult> observeMessages(int offset, int limit);
}
