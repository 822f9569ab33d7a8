/*
 * Puts all access to Fresco behind one lock and initializes Fresco on demand with the stored
 * pipeline config. setConfig must run before any accessor, because initialization reads the
 * lateinit config. setConfig also queues a background task that initializes Fresco ahead of first
 * use. Each accessor takes the lock, initializes Fresco if needed, then returns the requested
 * Fresco object. Whichever of the background task or the first caller gets the lock first does the
 * initialization, and the other finds it already done.
 */
package com.vk.imageloader

import android.annotation.SuppressLint
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier
import com.facebook.imagepipeline.core.ImagePipeline
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.vk.core.concurrent.VkExecutors
import com.vk.core.util.AppContextHolder
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal object FrescoWrapper {
    /**
     * Keeps the hasBeenInitialized check and the initialize call together, so Fresco is not
     * initialized twice.
     */
    private val pipelineLock = ReentrantLock()

    /**
     * Set by setConfig; reading it before that throws UninitializedPropertyAccessException.
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var config: ImagePipelineConfig

    // Fresco is initialized in the background; the accessors below initialize it on demand if needed
    fun setConfig(config: ImagePipelineConfig) {
        this.config = config
        VkExecutors.backgroundExecutor().submit(InitRunnable)
    }

    fun getDraweeControllerBuilderSupplier(): PipelineDraweeControllerBuilderSupplier =
        runLocked { Fresco.getDraweeControllerBuilderSupplier() }

    fun newDraweeControllerBuilder(): PipelineDraweeControllerBuilder =
        runLocked { Fresco.newDraweeControllerBuilder() }

    fun getImagePipeline(): ImagePipeline =
        runLocked { Fresco.getImagePipeline() }

    fun getImagePipelineFactory(): ImagePipelineFactory =
        runLocked { Fresco.getImagePipelineFactory() }

    /**
     * The block runs while the lock is still held, so the Fresco getters are only reached once
     * initialization has finished.
     */
    private fun <T> runLocked(block: () -> T): T {
        pipelineLock.withLock {
            initializeFresco()
            return block()
        }
    }

    private fun initializeFresco() {
        if (Fresco.hasBeenInitialized()) return
        Fresco.initialize(AppContextHolder.context, config, null)
    }

    private object InitRunnable : Runnable {

        override fun run() {
            pipelineLock.withLock {
                initializeFresco()
            }
        }
    }
}
