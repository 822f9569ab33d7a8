/*
 * DiffUtil callback comparing two user-profile lists: rows match by uid, and matched rows never
 * count as changed.
 */
package com.vk.libvideo.a0.i.g;

import androidx.recyclerview.widget.DiffUtil;

import com.vk.dto.user.UserProfile;

import java.util.List;

public final class NowDiffCallback extends DiffUtil.Callback {
    private List<? extends UserProfile> newList;
    private List<? extends UserProfile> oldList;

    /**
     * Note the order: new list first, then old.
     */
    public NowDiffCallback(List<? extends UserProfile> newList, List<? extends UserProfile> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    public int getOldListSize() {
        return this.oldList.size();
    }

    public int getNewListSize() {
        return this.newList.size();
    }

    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return this.oldList.get(oldItemPosition).uid == this.newList.get(newItemPosition).uid;
    }

    /**
     * Always true, so DiffUtil reports inserts, removals and moves but never a change for a kept
     * uid.
     */
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return true;
    }
}
