/*
 * Defines a job that does no work: onExecute returns at once, and the job never shows or hides a
 * notification. Equality and hashing both go through the fixed toString text, so every instance
 * equals every other. The nested serializer stores nothing and rebuilds a fresh instance under the
 * job type string.
 */
package com.vk.im.engine.internal.j.d

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs

internal class ContactsMarkNewAsSeenJob : ImInstantJob() {

    override fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback) = Unit

    override fun getNotificationHideCondition(): InstantJob.NotificationHideCondition = InstantJob.NotificationHideCondition.NEVER

    override fun getNotificationShowCondition(): InstantJob.NotificationShowCondition = InstantJob.NotificationShowCondition.NEVER

    /**
     * Any two instances compare equal because both sides give the same constant string, and an
     * object of another type gives null, which never matches.
     */
    override fun equals(other: Any?): Boolean {
        return toString() == (other as? ContactsMarkNewAsSeenJob)?.toString()
    }

    override fun hashCode() = toString().hashCode()

    override fun toString(): String = "ContactsMarkNewAsSeenJob"

    internal class ContactsMarkNewAsSeenJobSerializer : InstantJobSerializer<ContactsMarkNewAsSeenJob> {
        override fun serialize(instance: ContactsMarkNewAsSeenJob, persistedArgs: PersistedArgs) {
            // do nothing
        }

        override fun deserialize(persistedArgs: PersistedArgs): ContactsMarkNewAsSeenJob {
            return ContactsMarkNewAsSeenJob()
        }

        override fun getJobType(): String = "ContactsMarkNewAsSeenJob"
    }
}
