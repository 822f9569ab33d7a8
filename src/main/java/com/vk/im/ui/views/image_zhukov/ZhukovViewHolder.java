/*
 * Pairs an item view with the picture side it loads for; that side is 0 when the one-argument
 * constructor builds it. The layout fills viewType when it creates the holder, and the pool files
 * the holder under it.
 */
package com.vk.im.ui.views.image_zhukov;

import android.view.View;

/** The view of one item of a ZhukovLayout. */
public abstract class ZhukovViewHolder {

    public final View itemView;
    /** The largest side, in pixels, that the holder's picture is loaded for. */
    public final int maxImageSide;
    /** The view type the holder was created for (set by the layout). */
    int viewType;

    public ZhukovViewHolder(View itemView, int maxImageSide) {
        this.itemView = itemView;
        this.maxImageSide = maxImageSide;
    }

    public ZhukovViewHolder(View itemView) {
        this(itemView, 0);
    }

    public int getViewType() {
        return viewType;
    }
}
