/*
 * Records a community's write permission in order: cancel any queued job for that community, write
 * the pending value, track the job as instant under TAG, and submit a fresh job. Cancelling first
 * is what keeps one job per community.
 */
package com.vk.im.engine.commands.groups

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.j.f.GroupCanSendAnyToMeChangeJob
import com.vk.im.engine.utils.collection.intListOf

/**
 * Lets a community write to me, or stops it: the choice is kept as pending at once and a job
 * tells the server (one job a community; a newer choice takes the place of one not sent yet).
 */
class GroupsCanSendToMeChangeCmd(private val groupId: Int, private val enabled: Boolean) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        env.jobManager.cancel("group can send to me changed again") { it is GroupCanSendAnyToMeChangeJob && it.groupId == groupId }
        env.storageManager.groupsStorage.updatePending(groupId, enabled, enabled)
        env.instantJobsTracker.add(TAG, intListOf(groupId))
        // The job gets only the group id, not the choice.
        env.jobManager.submit(GroupCanSendAnyToMeChangeJob(groupId))
    }

    override fun equals(other: Any?) = other is GroupsCanSendToMeChangeCmd && other.groupId == groupId && other.enabled == enabled

    /**
     * Example: group 5 with enabled true gives 5 * 31 + 1231 = 1386.
     */
    override fun hashCode() = groupId * 31 + enabled.hashCode()

    override fun toString() = "GroupsCanSendToMeChangeCmd(groupId=$groupId, enabled=$enabled)"

    private companion object {
        val TAG: String = GroupCanSendAnyToMeChangeJob::class.java.simpleName
    }
}
