/*
 * Defines what commands and jobs reach through the engine: its config and clock, the API and job
 * managers, the storage, event posting, and the runners of nested commands. Several members have
 * default bodies derived from other members: member and languageCode come from the config,
 * nextLocalId from the system storage, deviceId from the platform's secure settings (empty when
 * that gives null), and the collection form of postEvent loops over the single-event form.
 */
package com.vk.im.engine

import com.vk.api.internal.ApiManager
import com.vk.im.engine.events.Event
import com.vk.im.engine.i.ImEngineCmd
import com.vk.im.engine.internal.BotCallbackHandler
import com.vk.im.engine.internal.ComposingManager
import com.vk.im.engine.internal.causation.CauseProducer
import com.vk.im.engine.internal.j.InstantJobsTracker
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.sync.QueueSyncManager
import com.vk.im.engine.models.Member
import com.vk.instantjobs.InstantJobManager
import java.util.concurrent.Future
import kotlin.random.Random

/**
 * What a command gets to do its work: the engine's settings, clock, event bus and the runner of
 * nested commands.
 */
interface ImEnvironment {

    /**
     * The engine's settings; the default members below read the user id, the language code and the
     * app context from it.
     */
    val config: ImConfig

    /** Wall-clock time in milliseconds. */
    val currentTime: Long

    /** Checks the chain of callers of a command that is about to run for a cycle. */
    fun putKeyChainExtra(cause: CauseProducer?)

    /**
     * Publishes one event with [cause]; the engine's environment hands both to its event bus
     * unchanged.
     */
    fun postEvent(cause: Any?, event: Event)

    /** Runs [cmd] at once on the calling thread and gives its result. */
    fun <V> submitCommandDirect(cause: Any?, cmd: ImEngineCmd<V>): V

    /** Runs [cmd] on the engine's executor. */
    fun <V> submitCommandAsync(cmd: ImEngineCmd<V>): Future<V>

    /**
     * Runs the server calls, such as the MethodCall requests the chat commands build and the
     * parsers they pass with them.
     */
    val apiManager: ApiManager

    /** Runs the engine's background jobs, with this environment as their payload. */
    val jobManager: InstantJobManager

    /** The engine's database: messages, dialogs, profiles and the rest. */
    val storageManager: StorageManager

    // Send and history

    /** The signed-in member. */
    val member: Member
        get() = Member.fromUserId(config.userId)

    /** A new local id, for a message or an attach. */
    fun nextLocalId(): Int = storageManager.systemStorage.generateId()

    /** A random id of a message to send: the server takes a retried send of it once. */
    fun nextRandomId(): Int = Random.nextInt(1, Int.MAX_VALUE)

    // Profiles, sync and long poll

    /** The language of the server's texts (names, previews). */
    val languageCode: String
        get() = config.languageCode

    /** Who types in which dialog. */
    val composingManager: ComposingManager

    /** What the jobs still work on. */
    val instantJobsTracker: InstantJobsTracker

    /** Hands bots' answers to pressed buttons on. */
    val botCallbackHandler: BotCallbackHandler

    /** The subscriptions to the server's event queues. */
    val queueSyncManager: QueueSyncManager

    /** The long poll and the syncs around it (the queues of the dialogs and messages shown). */
    val bgSyncManager: com.vk.im.engine.internal.sync.ImBgSyncManager

    /**
     * Posts each event in iteration order through the single-event form with the same cause; an
     * empty collection posts nothing.
     */
    fun postEvent(cause: Any?, events: Collection<Event>) = events.forEach { postEvent(cause, it) }

    // Upload

    /** Counts the attach uploads that ended. */
    val uploadTracker: com.vk.im.engine.internal.upload.UploadTracker

    // Contacts sync

    /** This device's id, which the server keeps the imported contacts under. */
    val deviceId: String
        get() = android.provider.Settings.Secure.getString(config.appContext.contentResolver, android.provider.Settings.Secure.ANDROID_ID) ?: ""

    /** The notifications of the jobs that show one. */
    val notificationFactory: com.vk.im.engine.internal.j.JobsNotificationFactory

    /** Builds the engine's events and posts them. */
    fun getEventHelper(): com.vk.im.engine.internal.EventHelper

    /** Off while the long poll writes a batch: storage changes are then not handed to the listener. */
    fun setStorageObserversEnabled(enabled: Boolean)
}
