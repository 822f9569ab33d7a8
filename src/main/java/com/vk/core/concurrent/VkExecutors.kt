package com.vk.core.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's shared thread pools.
 */
object VkExecutors {

    private val background: ExecutorService by lazy { Executors.newSingleThreadExecutor { Thread(it, "vk-background") } }

    @JvmStatic
    fun backgroundExecutor(): ExecutorService = background
}
