/*
 * getContext matches View.getContext, so a view implements this by adding only setTimeText.
 */
package com.vk.im.ui.views.msg;

import android.content.Context;

import androidx.annotation.Nullable;

/** A view of a message part that shows the message's time itself. */
public interface WithTime {
    Context getContext();

    void setTimeText(@Nullable CharSequence text);
}
