/*
 * Contract for an element whose visibility can be queried and which can be shown or hidden, with
 * or without animation.
 */
package com.vk.im.ui.q.h.c.a;

public interface ListAnimator {
    boolean isVisible();

    void show(boolean animated);

    void hide(boolean animated);
}
