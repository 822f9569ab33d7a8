/*
 * Builds one reused Corners value from three radii and four boolean flags and hands it to a
 * holder. Call setRadii before apply; the radii start at zero otherwise.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base;

import com.vk.im.ui.views.Corners;

public final class CornersHelper {
    /**
     * firstRadius serves the first two flags, secondRadius the last two, and thirdRadius is the
     * base for every corner.
     */
    private int firstRadius;
    private int secondRadius;
    private int thirdRadius;

    private final Corners corners = new Corners(0, 0, 0, 0, 15);

    public final void setRadii(int firstRadius, int secondRadius, int thirdRadius) {
        this.firstRadius = firstRadius;
        this.secondRadius = secondRadius;
        this.thirdRadius = thirdRadius;
    }

    public final void apply(BaseViewHolder holder, boolean first, boolean second, boolean third, boolean fourth) {
        // Reset to thirdRadius on each call so flag results from an earlier apply never reach the
        // next holder; the four flag updates then run in order over that base.
        corners.setAll(thirdRadius, 15);

        if (first) {
            Corners.update(corners, firstRadius, 0, 0, 0, 14, null);
        }
        if (second) {
            Corners.update(corners, 0, firstRadius, 0, 0, 13, null);
        }
        if (third) {
            Corners.update(corners, 0, 0, secondRadius, 0, 11, null);
        }
        if (fourth) {
            Corners.update(corners, 0, 0, 0, secondRadius, 7, null);
        }

        holder.applyCorners(corners);
    }
}
