/*
 * A tap callback whose two-argument form forwards to the position-only form by default, so
 * implementors override whichever form they need.
 */
package com.vk.attachpicker.widget;

import android.view.View;

/** A tap on a row of a picker's list; a listener that has nothing to do for it leaves it. */
public interface OnItemClickListener {
    default void onItemClick(View view, int position) {
        onItemClick(position);
    }

    /** The same tap, by position alone. */
    default void onItemClick(int position) {
    }
}
