/*
 * Sends a group's pending "can send to me" choice to the server, then commits it to local group
 * storage. The job carries only the group id, and the serializer persists just that id. The two
 * pending flags are read from groups storage when the job runs. Success, failure and cancel each
 * remove the pending entry and drop the tracker entry stored under TAG and the group id. Work for
 * each group goes to a queue whose name is built from that id.
 */
package com.vk.im.engine.internal.j.f

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.f.f.GroupsChangeCanSendToMeApiCmd
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs

internal class GroupCanSendAnyToMeChangeJob(
        val groupId: Int)
    : ImInstantJob() {

    override fun onExecute(env: ImEnvironment, callback: InstantJob.Callback) {
        val groupsStorage = env.storageManager.groupsStorage
        // With no pending entry, the job ends without calling the API or touching the tracker.
        val pending = groupsStorage.getPending(groupId) ?: return

        // The server receives one combined flag, which is true if either pending flag is set. For
        // example, (false, true) sends true, and only (false, false) sends false.
        val enable = pending.first || pending.second
        val cmd = GroupsChangeCanSendToMeApiCmd(groupId, enable, true)
        env.apiManager.execute(cmd)

        // The local flags are written only after execute returns, so an API call that throws
        // leaves the stored values as they were.
        groupsStorage.updateCanSendToMe(groupId, pending.first, pending.second)
        groupsStorage.removePending(groupId)
        env.instantJobsTracker.remove(TAG, groupId)
    }

    override fun onFailure(env: ImEnvironment, e: Throwable) {
        clearPending(env)
    }

    override fun onCancel(env: ImEnvironment) {
        clearPending(env)
    }

    private fun clearPending(env: ImEnvironment) {
        env.storageManager.groupsStorage.removePending(groupId)
        env.instantJobsTracker.remove(TAG, groupId)
    }

    override fun getNotificationHideCondition() = InstantJob.NotificationHideCondition.NEVER

    override fun getNotificationShowCondition() = InstantJob.NotificationShowCondition.NEVER

    override fun equals(other: Any?): Boolean {
        // Equality depends only on groupId, which matches hashCode returning groupId.
        return this === other || (other is GroupCanSendAnyToMeChangeJob && groupId == other.groupId)
    }

    override fun getQueueName(environment: ImEnvironment): String = QueueNames.groupCanSendToMeChangeNetworkQueue(groupId)

    override fun hashCode() = groupId

    override fun toString() = "GroupCanSendAnyToMeChangeJob(groupId=$groupId)"

    internal class JobSerializer : InstantJobSerializer<GroupCanSendAnyToMeChangeJob> {

        /**
         * The same key is used for writing and reading, so deserialize rebuilds the job from the
         * id alone.
         */
        private val groupIdKey = "group_id"

        override fun deserialize(args: PersistedArgs): GroupCanSendAnyToMeChangeJob {
            val groupId = args.getInt(groupIdKey)
            return GroupCanSendAnyToMeChangeJob(groupId)
        }

        override fun serialize(job: GroupCanSendAnyToMeChangeJob, args: PersistedArgs) {
            with(args) {
                putInt(groupIdKey, job.groupId)
            }
        }

        override fun getJobType() = "GroupCanSendAnyToMeChangeJob"
    }

    companion object {

        private val TAG = GroupCanSendAnyToMeChangeJob::class.java.simpleName

    }

}
