package com.vk.im.ui.components.msg_send.picker;

import androidx.annotation.FloatRange;

/**
 * Receives the picker's expand progress while it opens.
 */
public interface OnExpandListener {

    /**
     * Call when msg picker start expand
     *
     * @param expandState - the state from 0.0 to 1.0
     */
    void onExpandChanged(@FloatRange(from = 0.0, to = 1.0) float expandState);

    /** The picker opened to its full height. */
    default void onExpand() {
    }

    /** The picker went back to its peek. */
    default void onCollapse() {
    }
}
