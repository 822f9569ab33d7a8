/*
 * Carries the messaging engine's settings as constructor values with defaults, so the creating app
 * passes only what differs. Most values are public properties; hasUi and simulateSlowBg are
 * private and read through same-named functions. Some defaults are derived when the object is
 * built. historyLimit takes dialogsPageSize, so a config given only dialogsPageSize 30 also gets
 * historyLimit 30. Durations are converted with TimeUnit, so usersCacheLifetime defaults to
 * 3,600,000 ms and contactsRequestInterval to 604,800,000 ms.
 */
package com.vk.im.engine

import android.content.Context
import com.vk.im.engine.j.DialogThemesProvider
import com.vk.im.engine.j.ImJobManagerFactory
import com.vk.instantjobs.InstantJobManager
import com.vk.metrics.eventtracking.VkTracker

/**
 * The engine's settings, given by the app that creates the engine.
 */
class ImConfig(
    val appContext: Context,
    /** Name of the engine's database file. */
    val dbFileName: String = "im.sqlite",
    /** The signed-in user; 0 when nobody is signed in. */
    val userId: Int = 0,
    /** False for an app that runs the engine without the messaging screens. */
    private val hasUi: Boolean = true,
    val dialogsPageSize: Int = 20,
    val dialogsInitLimit: Int = 20,
    val crashLogger: CrashLogger = CrashLogger { VkTracker.logException(it) },
    /** Debug aid: each command waits a random moment first, as on a slow device. */
    private val simulateSlowBg: Boolean = false,
    /** The signed-in user's API token. */
    val accessTokenProvider: () -> String? = { null },
    val jobManagerFactory: ImJobManagerFactory = ImJobManagerFactory { InstantJobManager.getDefaultInstance() },
    /** Where the chat themes come from (the messaging screens give theirs). */
    val dialogThemesProviders: List<DialogThemesProvider> = emptyList(),
    /** The language of the server's texts (names, previews). */
    val languageCode: String = java.util.Locale.getDefault().language,
    /** How many dialogs a page loaded from the server holds. */
    val historyLimit: Int = dialogsPageSize,
    /** How long a stored user (and its online status) counts as fresh, in milliseconds. */
    val usersCacheLifetime: Long = java.util.concurrent.TimeUnit.HOURS.toMillis(1),
    /** The long poll's catch-up brings the dialogs' state along (extended). */
    val isRealtimeDataDialogsEnabled: Boolean = false,
    /** Debug aid: every catch-up of the long poll syncs the dialog lists anew. */
    val isFullSyncForced: Boolean = false,
    /** The full background sync also loads the account's info. */
    val isAccountSyncEnabled: Boolean = true,
    /** How long the loaded message search hints count as fresh, in milliseconds. */
    val searchHintsTtl: Long = java.util.concurrent.TimeUnit.HOURS.toMillis(1),
    // Upload
    /** How long an attach's upload POST may take, in milliseconds. */
    val uploadTimeoutMs: Long = java.util.concurrent.TimeUnit.MINUTES.toMillis(5),
    /** Gives the converter that makes a story's video from its camera params. */
    val storyConverterProvider: () -> (() -> Any) = { { com.vk.im.engine.j.NotImplementedStoryConverter.INSTANCE } },
    // Contacts sync
    /** How many batches of 5000 contacts one sync sends at most. */
    val contactsImportBatchLimit: Int = 4,
    /** How long the contacts screen keeps asking for the contacts permission after it first did, in milliseconds. */
    val contactsRequestInterval: Long = java.util.concurrent.TimeUnit.DAYS.toMillis(7),
    /** How long a voice message waits for its transcript before the transcript counts as failed, in milliseconds. */
    val audioTranscriptFailDelay: Long = java.util.concurrent.TimeUnit.MINUTES.toMillis(1),
    /** A track picked in a list starts playing at once (the attachment history's audios). */
    val isAudioAutoPlay: Boolean = true,
    /** The user may not add videos to his own (the attachment history's video menu offers no "add"). */
    val isAddingVideosDisabled: Boolean = false,
    /** Where the engine's analytics events go (the app's tracker). */
    val tracker: com.vk.metrics.eventtracking.Tracker = VkTracker.tracker,
    /** An account that may not open others' profiles from the chats (the header opens none then). */
    val isRestricted: Boolean = false
) {
    // A fun interface, so a Kotlin lambda can be passed as the logger. The default sends every
    // error to the VkTracker exception log.
    fun interface CrashLogger {
        fun logException(error: Throwable)
    }

    // Read-only access to the private flag, which is fixed at construction.
    fun hasUi(): Boolean = hasUi

    // Also fixed at construction, and false unless the creator passes true.
    fun simulateSlowBg(): Boolean = simulateSlowBg
}
