/*
 * A poster text view for the feed whose long clicks can be suppressed.
 */
package com.vk.newsfeed.views.poster;

import android.content.Context;

import com.vk.core.util.Device;

public final class PosterNewsfeedTextView extends PosterTextView {

    PosterNewsfeedTextView(PosterNewsfeedView parent, Context context) {
        super(context);
    }

    @Override
    public boolean performLongClick() {
        // When long clicks are blocked, the click counts as handled and super is skipped.
        return Device.isLongClickBlocked() || super.performLongClick();
    }
}
