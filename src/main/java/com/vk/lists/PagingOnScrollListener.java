/*
 * Receives a list's scrolls with its item count and visible range, for paging decisions.
 */
package com.vk.lists;

/**
 * Hears the scrolling of a list, with the positions the paging decision needs.
 */
public interface PagingOnScrollListener {

    void onScrollStateChanged(int newState);

    void onScrolled(int itemCount, int firstVisiblePosition, int lastVisiblePosition, int dx, int dy);
}
