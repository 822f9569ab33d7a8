/*
 * Keeps up to ten spare holders per view type in a SparseArray of lists. put files a holder under
 * its viewType and drops it when that list is full; get hands back the most recently filed holder
 * of that type, or null when there is none.
 */
package com.vk.im.ui.views.image_zhukov;

import android.util.SparseArray;

import java.util.ArrayList;

/** Keeps the item views that ZhukovLayouts gave back, by view type, for the next layout to reuse. */
public class ZhukovVhPool {

    private static final int MAX_PER_TYPE = 10;

    private final SparseArray<ArrayList<ZhukovViewHolder>> holders = new SparseArray<>();

    public ZhukovViewHolder get(int viewType) {
        ArrayList<ZhukovViewHolder> list = holders.get(viewType);
        if (list == null || list.isEmpty()) return null;
        return list.remove(list.size() - 1);
    }

    public void put(ZhukovViewHolder holder) {
        ArrayList<ZhukovViewHolder> list = holders.get(holder.viewType);
        if (list == null) {
            list = new ArrayList<>();
            holders.put(holder.viewType, list);
        }
        if (list.size() < MAX_PER_TYPE) list.add(holder);
    }

    public void clear() {
        holders.clear();
    }
}
