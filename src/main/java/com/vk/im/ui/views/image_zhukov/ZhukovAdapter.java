/*
 * The layout attaches itself through attach, then takes the count, view types, holders and sizes
 * from the adapter. notifyDataSetChanged is the adapter's one call back to the layout.
 */
package com.vk.im.ui.views.image_zhukov;

import android.view.ViewGroup;

/** Gives a ZhukovLayout its items: their count, natural sizes and views. */
public abstract class ZhukovAdapter<VH extends ZhukovViewHolder> {

    /**
     * Null until attach is called, so notifyDataSetChanged does nothing before then.
     */
    private ZhukovLayout layout;

    public abstract int getItemCount();

    /**
     * Every item has view type 0 unless a subclass overrides this.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    /** The natural size of the item's picture, written to [out]. */
    public abstract void getItemSize(int position, ZhukovItemSize out);

    /** Which corners of the whole layout the item's view touches (to round them). */
    public void onApplyCorners(VH holder, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
    }

    /** The item's view became visible to the user (and how long it stayed so). */
    public void onItemStateChanged(VH holder, boolean forUI, boolean forFast, boolean forMedium, boolean forSlow) {
    }

    /** Rebuilds the layout's views from the adapter's items. */
    public void notifyDataSetChanged() {
        if (layout != null) layout.onDataSetChanged();
    }

    void attach(ZhukovLayout layout) {
        this.layout = layout;
    }
}
