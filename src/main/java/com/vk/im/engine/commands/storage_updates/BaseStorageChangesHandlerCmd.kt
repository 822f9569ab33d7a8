/*
 * Base for storage-change handler commands that return nothing and run on the storage changes
 * handlers queue.
 */
package com.vk.im.engine.commands.storage_updates

import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.QueueNames

abstract class BaseStorageChangesHandlerCmd() : BaseImEngineCmd<Unit>() {
    override fun getQueueName(): String = QueueNames.storageChangesHandlersQueue()
}
