package com.vk.im.engine

import com.vk.api.internal.ApiManager
import com.vk.im.engine.events.Event
import com.vk.im.engine.i.ImEngineCmd
import com.vk.im.engine.internal.causation.CauseProducer
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.instantjobs.InstantJobManager

/**
 * What a command gets to do its work: the engine's settings, clock, event bus and the runner of
 * nested commands.
 */
interface ImEnvironment {

    val config: ImConfig

    /** Wall-clock time in milliseconds. */
    val currentTime: Long

    /** Checks the chain of callers of a command that is about to run for a cycle. */
    fun putKeyChainExtra(cause: CauseProducer?)

    fun postEvent(cause: Any?, event: Event)

    /** Runs [cmd] at once on the calling thread and gives its result. */
    fun <V> submitCommandDirect(cause: Any?, cmd: ImEngineCmd<V>): V

    val apiManager: ApiManager

    /** Runs the engine's background jobs, with this environment as their payload. */
    val jobManager: InstantJobManager

    /** The engine's database: messages, dialogs, profiles and the rest. */
    val storageManager: StorageManager
}
