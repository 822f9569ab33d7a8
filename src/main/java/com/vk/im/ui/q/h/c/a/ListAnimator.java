package com.vk.im.ui.q.h.c.a;

public interface ListAnimator {
    /**
     * Reports the visibility last set on this animator.
     */
    boolean isVisible();

    void setAnimated(boolean animated);

    void setVisible(boolean visible);
}
