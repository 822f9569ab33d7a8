/*
 * Stamps every given group with one shared update time and writes the stamped copies to the groups
 * storage, returning them keyed by group id. An empty input skips storage entirely and returns an
 * empty array, and the caller's array is never modified.
 */
package com.vk.im.engine.internal.k.c;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.vk.core.extensions.SparseArrayExtensions;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.k.MergeTask;
import com.vk.im.engine.models.groups.Group;

import java.util.Collection;

/**
 * Merge groups to cache
 */

public final class GroupsMergeTask extends MergeTask<SparseArray<Group>>
{
    private final SparseArray<Group> groups;
    private final long updateTime;

    public GroupsMergeTask(@NonNull SparseArray<Group> groups, long updateTime)
    {
        this.groups = groups;
        this.updateTime = updateTime;
    }

    @Override
    protected SparseArray<Group> doExecute(@NonNull ImEnvironment env)
    {
        if (SparseArrayExtensions.isEmpty(groups))
            return SparseArrayExtensions.emptySparseArray();

        Collection<Group> values = SparseArrayExtensions.values(groups);
        // Sized to the number of groups. Keys come from getId, not from the input array's keys, so
        // the result is keyed by each group's own id.
        SparseArray<Group> groupsWithUpdateTime = new SparseArray<>(values.size());
        for (Group g : values)
            // copy of the group with only the update time replaced
            groupsWithUpdateTime.put(g.getId(),
                    g.copy(g.getId(), g.getTitle(), g.getDomain(), g.getAvatar(), g.getType(), g.isVerified(), g.getCanSendMsgToMe(),
                            g.getCanSendNotifyToMe(), g.getGroupStatus(), g.getAnswerMinutes(), updateTime));
        // Storage receives the stamped copies rather than the groups passed in.
        env.getStorageManager().getGroupsStorage().put(SparseArrayExtensions.values(groupsWithUpdateTime));
        return groupsWithUpdateTime;
    }
}
