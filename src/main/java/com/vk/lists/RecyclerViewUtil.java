/*
 * Static helpers that read the first or last visible adapter position from a RecyclerView's layout
 * manager, returning -1 when there is no layout manager or it is of a kind these helpers cannot
 * query.
 */
package com.vk.lists;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtil {

    public static int getFirstVisiblePosition(RecyclerView lv) {
        int index = -1;

        final RecyclerView.LayoutManager layoutManager = lv.getLayoutManager();
        if (layoutManager != null) {
            // Any LinearLayoutManager or subclass qualifies; other layout managers leave index at
            // -1.
            if (layoutManager.getClass() == LinearLayoutManager.class || layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linear = (LinearLayoutManager)layoutManager;
                index = linear.findFirstVisibleItemPosition();
            }
        }

        return index;
    }

    public static int getLastVisiblePosition(RecyclerView lv) {
        int index = -1;

        final RecyclerView.LayoutManager layoutManager = lv.getLayoutManager();
        if (layoutManager != null) {
            // Checked before the LinearLayoutManager case, so a manager implementing
            // LastVisiblePositionProvider always answers for itself.
            if (layoutManager instanceof LastVisiblePositionProvider) {
                return ((LastVisiblePositionProvider)layoutManager).getLastVisiblePosition();
            }
            if (layoutManager.getClass() == LinearLayoutManager.class || layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linear = (LinearLayoutManager)layoutManager;
                // RecyclerView reports NO_POSITION (-1) when nothing is visible, matching the
                // fallback value.
                index = linear.findLastVisibleItemPosition();
            }
        }

        return index;
    }

}
