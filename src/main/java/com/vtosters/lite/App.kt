package com.vtosters.lite

import android.app.Application
import com.vk.bridges.AuthBridge
import com.vk.core.util.AppContextHolder
import com.vk.im.engine.ImConfig
import com.vk.im.engine.ImEngine
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.synchelper.ImEngineSyncHelper
import com.vk.instantjobs.InstantJobManager
import com.vk.log.L
import com.vk.log.a.FileSettingsBuilder
import com.vk.log.a.LoggerBuilder
import com.vk.log.b.DefaultFileManager
import com.vk.music.common.Music
import com.vk.music.model.PlayerModelImpl
import com.vk.music.restriction.i.MusicRestrictionModelImpl
import com.vk.metrics.reporters.PerformanceReporter
import com.vk.ml.MLFeatures

/**
 * The application: sets up the parts at start, each through the init entry point it already has.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        // The parts are started once a process (under Robolectric each test creates a new App in the same one).
        if (started) {
            return
        }
        started = true
        L.init(
            LoggerBuilder { "" }.setAppId(packageName).setPreferences(getSharedPreferences("logger", MODE_PRIVATE)),
            FileSettingsBuilder().setAppId(packageName).setDir(filesDir.absolutePath).setFileManager(DefaultFileManager()),
            null
        )
        InstantJobManager.initialize(this)
        ImEngineHolder.engine = ImEngine(ImConfig(this, userId = AuthBridge.get().getUserId(), accessTokenProvider = { AuthBridge.get().getAccount().accessToken }))
        ImEngineSyncHelper.init(this, ImEngineHolder.engine) { emptyList() }
        Music.Dependencies.musicRestrictionModel = MusicRestrictionModelImpl(this)
        Music.Dependencies.playerModelFactory = object : Music.PlayerModelFactory {
            override fun createPlayerModel() = PlayerModelImpl()
        }
        PerformanceReporter.initialize(this)
        MLFeatures.initialize(this)
    }

    companion object {
        private var started = false
    }
}
