/*
 * Long-poll task that marks the cache as invalidated in onChanges. In onSyncStorage it advances
 * the storage phase by one and stamps the message storage with the new phase.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollTask

internal class ApplySpacesLpTask(private val env: ImEnvironment) : LongPollTask() {

    override fun onChanges(changes: LongPollChanges) {
        changes.setCacheInvalidated(true)
    }

    /**
     * The phase is read, incremented and written inside one transaction together with the message
     * version. For example, phase 7 becomes 8, and 8 is also passed to updateVersion.
     */
    override fun onSyncStorage(info: LongPollEntityInfo) {
        env.storageManager.runInTransaction { storages ->
            // Увеличиваем версию
            val version = storages.systemStorage.getPhase() + 1
            storages.systemStorage.setPhase(version)
            storages.msgsStorage.updateVersion(vkId = 0, version = version)
        }
    }
}
