/*
 * Starts the app's parts when the process's Application is created. The per-instance steps run for
 * every App: the context holder, the state tracker, the headset prompt, the lifecycle dispatcher
 * and the logger. Everything after the started check runs once per process: the job manager, the
 * image pipeline, the messaging engine with its sync helper and its link to the video settings,
 * the messaging UI bridges, the music dependencies and the player service trigger, and the
 * performance and ML reporters. Several steps read what earlier steps set, so their order matters.
 */
package com.vtosters.lite

import android.app.Application
import android.content.Intent
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.facebook.imagepipeline.memory.PoolConfig
import com.vk.bridges.AuthBridge
import com.vk.bridges.VideoBridge
import com.vk.im.engine.events.OnAccountInfoUpdateEvent
import com.vk.common.AppStateTracker
import com.vk.common.links.messagesChatOpener
import com.vk.core.util.AppContextHolder
import core.app.lifecycle.AppLifecycleDispatcher
import com.vk.im.engine.ImConfig
import com.vk.im.engine.ImEngine
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.synchelper.ImEngineSyncHelper
import com.vk.imageloader.FrescoWrapper
import com.vk.im.ui.bridges.imBridge
import com.vtosters.lite.im.AppImBridge
import com.vtosters.lite.im.AppImRootBridge
import com.vtosters.lite.im.AppImNavigationBridge
import com.vtosters.lite.im.AppStoriesBridge
import com.vk.im.ui.ImUiModule
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.p.ImRootBridgeHolder
import com.vk.im.ui.themes.AssetsDialogThemesProvider
import com.vk.im.ui.themes.DefaultThemeProvider
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.imageloader.VKImageBitmapPool
import com.vk.instantjobs.InstantJobManager
import com.vk.log.L
import com.vk.log.a.FileSettingsBuilder
import com.vk.log.a.LoggerBuilder
import com.vk.log.b.DefaultFileManager
import com.vk.metrics.reporters.PerformanceReporter
import com.vk.ml.MLFeatures
import com.vk.music.common.Music
import com.vk.music.n.IntentPlayerHelper
import com.vk.music.player.PlayerModel
import com.vtosters.lite.audio.player.service.AudioPlayerService
import com.vk.music.model.PlayerModelImpl
import com.vk.music.notifications.headset.HeadsetNotificationManager
import com.vk.music.notifications.restriction.MusicRestrictionManagerImpl
import com.vk.music.stats.MusicStatsTrackerImpl
import com.vk.music.subscription.d.DefaultBuyMusicSubscriptionButtonModel
import com.vk.music.restriction.i.MusicRestrictionModelImpl

/**
 * The application: sets up the parts at start, each through the init entry point it already has.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, because other parts read the application context from here, such as
        // RotationSensorManager and the player listener below.
        AppContextHolder.context = this
        AppStateTracker.init(this)
        // The headset prompt listens on each App (its receiver and activity callbacks are the app's).
        HeadsetNotificationManager.init(this)
        // The lifecycle dispatcher follows this App instance.
        AppLifecycleDispatcher.instance.follow(this)
        // The logger writes under this application's files (a new App has its own).
        L.init(
            LoggerBuilder { "" }.setAppId(packageName).setPreferences(getSharedPreferences("logger", MODE_PRIVATE)),
            FileSettingsBuilder().setAppId(packageName).setDir(filesDir.absolutePath).setFileManager(DefaultFileManager()),
            null
        )
        // The parts are started once a process (under Robolectric each test creates a new App in the same one).
        if (started) {
            // Every step below this point has already run in this process.
            return
        }
        // Set before the steps below, so any later App in this process returns at the check above.
        started = true
        InstantJobManager.initialize(this)
        FrescoWrapper.setConfig(
            ImagePipelineConfig.newBuilder(this)
                .setPoolFactory(VKImageBitmapPool(this, PoolConfig.newBuilder().build()))
                // Fresco's Java memory and decoders: the build ships none of its native libraries.
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build()
        )
        // The dialogs' themes: the app's own (default) and the coloured ones of the assets.
        ImEngineHolder.engine = ImEngine(ImConfig(this, userId = AuthBridge.get().getUserId(), accessTokenProvider = { AuthBridge.get().getAccount().accessToken },
            dialogThemesProviders = listOf(DefaultThemeProvider(VKThemeHelper), AssetsDialogThemesProvider(this))))
        // Must come after the engine is assigned, because it is handed that engine.
        ImEngineSyncHelper.init(this, ImEngineHolder.engine) { emptyList() }
        // The account's video settings (account.getInfo, read by the engine) reach the video part:
        // with "video_discover" on, a video opens in the vertical feed.
        ImEngineHolder.engine.observeEvents().subscribe { event ->
            if (event is OnAccountInfoUpdateEvent) {
                // A null value leaves the setting as it was; every other account info update
                // passes videoDiscover on again.
                event.accountInfo.value?.let { VideoBridge.get().setDiscoverEnabled(it.videoConfig.videoDiscover) }
            }
        }
        // The messaging screens' bridges to the app.
        imBridge = AppImBridge()
        // The module gets the stories and navigation bridges; the chat opener below reaches
        // navigation through this module.
        ImUiModuleHolder.module = ImUiModule(AppStoriesBridge(), AppImNavigationBridge())
        ImRootBridgeHolder.setBridge(AppImRootBridge())
        // The link opener's text argument goes to openChat as targetId; its third argument is
        // ignored.
        messagesChatOpener = { context, peerId, _, text -> ImUiModuleHolder.get().navigation.openChat(context, peerId, targetId = text) }
        Music.Dependencies.musicRestrictionModel = MusicRestrictionModelImpl()
        Music.Dependencies.playerModelFactory = object : Music.PlayerModelFactory {
            override fun createPlayerModel() = PlayerModelImpl()
        }
        Music.Dependencies.statsTracker = MusicStatsTrackerImpl()
        Music.Dependencies.boomModel = com.vk.music.common.BoomModelStandIn()
        // Built with the stats tracker set two lines above, so this order must be kept.
        Music.Dependencies.musicRestrictionManager = MusicRestrictionManagerImpl(Music.Dependencies.statsTracker)
        Music.Dependencies.buyMusicSubscriptionButtonModelFactory = { DefaultBuyMusicSubscriptionButtonModel() }
        Music.Dependencies.musicNotificationChannelController = com.vk.music.notification.MusicNotificationChannelControllerProvider()
        Music.playerServiceClassFactory = object : Music.PlayerServiceClassFactory {
            // The service class that both the player helper and the start listener below use.
            override fun getPlayerServiceClass(): Class<*> = AudioPlayerService::class.java
        }
        Music.playerHelperProvider = object : Music.PlayerHelperProvider {
            // Each call makes a new IntentPlayerHelper aimed at the service class above, so
            // playerServiceClassFactory must be set first.
            override fun getPlayerHelper() = IntentPlayerHelper(Music.playerServiceClassFactory.getPlayerServiceClass())
        }
        // Needs the player helper provider set just above. MUSIC_NOTIFICATION_ID and the channel
        // name identify the playback notification.
        Music.Dependencies.musicNotificationManager = com.vk.music.notification.MusicNotificationManagerProvider(
            MUSIC_NOTIFICATION_ID, "audio_playback_channel", Music.playerHelperProvider.getPlayerHelper(), Music.ModelFactory.createTrackModel())
        // The player's service (media session, media buttons) runs from the first track played on.
        Music.Dependencies.playerModelFactory.createPlayerModel().addModelListener(object : PlayerModel.ModelListener.ModelListenerAdapter() {
            // Runs on every playback start. The first startService call creates the service, and
            // later calls reach the service that is already running. The listener sits on the
            // PlayerModelImpl created here, since the factory makes a new one on each call.
            override fun onPlayerStarted(playerModel: PlayerModel) {
                AppContextHolder.context.startService(Intent(AppContextHolder.context, Music.playerServiceClassFactory.getPlayerServiceClass()))
            }
        })
        // Reporters start last, after the other parts are set up.
        PerformanceReporter.initialize(this)
        MLFeatures.initialize(this)
    }

    companion object {
        /**
         * A companion field shared by every App in the process, which is what makes the check work
         * once per process.
         */
        private var started = false
        /**
         * The notification id of the music playback notification, passed to its manager above.
         */
        private const val MUSIC_NOTIFICATION_ID = 1001
    }
}
