/*
 * Holds the process-wide music wiring: an event bus built on a PublishSubject, factory methods for
 * track and playlist models, and lateinit hooks that the app must assign before use. Events sent
 * through post reach subscribers of events, and each subscriber sees only the events posted after
 * it subscribed. Reading any lateinit property here or in Dependencies before it is set throws
 * UninitializedPropertyAccessException.
 */
package com.vk.music.common

import com.vk.dto.music.Playlist
import com.vk.music.broadcast.MusicBroadcastManager
import com.vk.music.events.MusicEvent
import com.vk.music.l.ModernMusicTrackModel
import com.vk.music.l.ModernMusicTrackModelImpl
import com.vk.music.n.IntentPlayerHelper
import com.vk.music.n.ThrowableUtils
import com.vk.music.notification.MusicNotificationChannelController
import com.vk.music.notification.MusicNotificationManager
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.restriction.MusicMessageQueue
import com.vk.music.restriction.MusicRestrictionManager
import com.vk.music.restriction.i.MusicRestrictionModel
import com.vk.music.stats.MusicStatsTracker
import com.vk.music.subscription.BuyMusicSubscriptionButtonModel
import com.vk.toggle.FeatureManager.Feature
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object Music {
    private val subject = PublishSubject.create<MusicEvent>()
    val messageQueue = MusicMessageQueue()
    /**
     * Typed as Observable so that emitting stays behind post.
     */
    val events: Observable<MusicEvent>
        get() = subject

    lateinit var playerServiceClassFactory: PlayerServiceClassFactory
    lateinit var playerHelperProvider: PlayerHelperProvider

    object ModelFactory {
        @JvmStatic
        fun createTrackModel(): ModernMusicTrackModel = ModernMusicTrackModelImpl()

        @JvmStatic
        fun createPlaylistModel(
            apiProvider: Class<*>,
            playlistOwnerId: Int,
            playlistId: Int,
            accessKey: String?,
            playlist: Playlist?
        ): ModernPlaylistModel = ModernPlaylistModel(apiProvider, playlistId, playlistOwnerId, accessKey, playlist)

        @JvmStatic
        fun createNamedPlaylistModel(
            namedPlaylistId: String,
            playlist: Playlist?
        ): ModernPlaylistModel = ModernPlaylistModel(namedPlaylistId, playlist)

        @JvmStatic
        fun createOnDemandPlaylistModel(): ModernPlaylistModel
                = ModernPlaylistModel("no persist support fot on-demand model", 0, 0, "")

        @JvmStatic
        fun createAppStateCacheHelper(): MusicAppStateCacheHelper = MusicAppStateCacheHelper()
    }

    object UtilsFactory {
        @JvmStatic
        fun createThrowableUtils(): ThrowableUtils = ThrowableUtils()
    }

    fun post(event: MusicEvent) {
        subject.onNext(event)
    }

    /**
     * Returns a new helper on each call, as ModelFactory.createAppStateCacheHelper does.
     */
    fun createAppStateCacheHelper() = MusicAppStateCacheHelper()

    @JvmStatic
    fun getIntSetting(setting: Feature, defaultValue: Int): Int {
        val value = setting.value
        return try {
            value?.toInt() ?: defaultValue
        } catch (ignored: NumberFormatException) {
            defaultValue
        }
    }

    object Dependencies {
        lateinit var playerModelFactory: PlayerModelFactory
        lateinit var musicBroadcastManager: MusicBroadcastManager
        lateinit var musicRestrictionModel: MusicRestrictionModel
        lateinit var statsTracker: MusicStatsTracker
        lateinit var boomModel: BoomModel
        lateinit var musicNotificationManager: MusicNotificationManager
        /**
         * Holds a function rather than an instance, and each invocation asks the assigned lambda
         * for a model.
         */
        lateinit var buyMusicSubscriptionButtonModelFactory: () -> BuyMusicSubscriptionButtonModel
        lateinit var musicNotificationChannelController: MusicNotificationChannelController
        lateinit var musicRestrictionManager: MusicRestrictionManager
    }

    /**
     * Assigned to playerHelperProvider, and supplies the IntentPlayerHelper on each call.
     */
    interface PlayerHelperProvider {
        fun getPlayerHelper(): IntentPlayerHelper
    }

    /**
     * Assigned to Dependencies.playerModelFactory, and creates a PlayerModel on request.
     */
    interface PlayerModelFactory {
        fun createPlayerModel(): PlayerModel
    }

    /**
     * Assigned to playerServiceClassFactory, and returns the player service class.
     */
    interface PlayerServiceClassFactory {
        fun getPlayerServiceClass(): Class<*>
    }
}
