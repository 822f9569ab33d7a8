/*
 * Holds the app-supplied dependencies of the messaging screens in one process-wide slot that they
 * read through ImUiModuleHolder.
 */
package com.vk.im.ui

import com.vk.bridges.AuthBridge
import com.vk.bridges.StoriesBridge
import com.vk.im.engine.reporters.ImReporters
import com.vk.im.ui.bridges.ImNavigationBridge
import com.vk.metrics.eventtracking.VkTracker

/**
 * What the messaging screens take from the app beside the engine: the way between screens and to
 * the stories. The app makes one at start and sets it in [ImUiModuleHolder].
 */
class ImUiModule(
    val storiesBridge: StoriesBridge,
    val navigation: ImNavigationBridge,
    /** The engine's analytics reporters that the screens report through. */
    val reporters: ImReporters = ImReporters(VkTracker.tracker, AuthBridge.get())
)

/** The module that the app has set. */
object ImUiModuleHolder {

    /**
     * Must be assigned before the first get(); reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @JvmStatic
    lateinit var module: ImUiModule

    @JvmStatic
    fun get(): ImUiModule = module
}
