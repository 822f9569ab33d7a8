package com.vtosters.lite

import android.app.Application
import com.vk.core.util.AppContextHolder

/**
 * The application: sets up the parts at start, each through the init entry point it already has.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
    }
}
