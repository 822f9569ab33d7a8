package com.vk.im.ui.components.viewcontrollers.msg_list.k;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/** Controller for element to display the sticky date. */
@UiThread
public interface StickyDateLabelController {

    /** Display or hide the sticky element. */
    void setVisible(boolean isVisible);

    /**
     * Shows or hides the sticky element with an animation. The manualScroll flag is passed through
     * from the scroll source.
     */
    @SuppressWarnings("SameParameterValue")
    void setVisibleAnimated(boolean isVisible, boolean manualScroll);

    /** Fills the given rect with the bounds of the sticky element. */
    void setBounds(@NonNull Rect rect);

    /** Set the date which stick to top of the screen. */
    void setDate(long date);

    /** Set the offset of the sticky element. */
    void setOffset(int distance);

    /** Set the flag that indicates apply or cancel the offset. */
    void setSticky(boolean sticky);

    /** Check the visibility of sticky element. */
    boolean isVisible();
}
