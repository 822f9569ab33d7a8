/*
 * Declares scroll start, stop and finish calls; the animated forms take whether the item is short.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.j;

public interface ScrollToItemAnimator {
    void startScroll();
    void startScrollAnimated(boolean isShortItem);
    void stopScroll();
    void stopScrollAnimated(boolean isShortItem);
    void finishScroll();
}
