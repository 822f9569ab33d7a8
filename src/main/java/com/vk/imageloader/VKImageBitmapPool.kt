/*
 * Supplies Fresco with a bitmap pool that retries a failed allocation once after freeing memory.
 * The PoolFactory override builds one TrackedBitmapPool from the PoolConfig's registry, params,
 * stats tracker and hard-cap flag. When allocating a bitmap throws OutOfMemoryError, the pool
 * clears VKImageLoader's memory caches, triggers GC and tries again. It also reports the original
 * error wrapped in MemoryDumpException.
 */
package com.vk.imageloader

import android.content.Context
import android.graphics.Bitmap
import com.facebook.common.memory.MemoryTrimmableRegistry
import com.facebook.imagepipeline.memory.BitmapPool
import com.facebook.imagepipeline.memory.BucketsBitmapPool
import com.facebook.imagepipeline.memory.PoolConfig
import com.facebook.imagepipeline.memory.PoolFactory
import com.facebook.imagepipeline.memory.PoolParams
import com.facebook.imagepipeline.memory.PoolStatsTracker
import com.vk.core.util.GcTrigger
import com.vk.metrics.eventtracking.VkTracker

class VKImageBitmapPool(context: Context?, private val poolConfig: PoolConfig) : PoolFactory(poolConfig) {

    private var bitmapPool: BitmapPool? = null

    /**
     * Created on the first call and reused afterwards, so all callers share the same buckets and
     * stats.
     */
    override fun getBitmapPool(): BitmapPool {
        bitmapPool = bitmapPool ?: TrackedBitmapPool(
            poolConfig.memoryTrimmableRegistry,
            poolConfig.bitmapPoolParams,
            poolConfig.bitmapPoolStatsTracker
        )
        return bitmapPool!!
    }

    inner class TrackedBitmapPool(
        memoryTrimmableRegistry: MemoryTrimmableRegistry,
        poolParams: PoolParams,
        poolStatsTracker: PoolStatsTracker
    ) : BucketsBitmapPool(memoryTrimmableRegistry, poolParams, poolStatsTracker, poolConfig.isIgnoreBitmapPoolHardCap) {

        /**
         * Returns null when the retry also runs out of memory, so the caller gets no bitmap
         * instead of an error.
         */
        override fun alloc(size: Int): Bitmap? {
            var result: Bitmap? = null
            try {
                result = super.alloc(size)
            } catch (oom: OutOfMemoryError) {
                // The caches are cleared before GC so that the bitmaps they release can be
                // collected before the retry.
                VKImageLoader.clearMemoryCaches()
                GcTrigger.trigger()
                try {
                    result = super.alloc(size)
                } catch (ignored: OutOfMemoryError) {
                }
                // Logging is wrapped so that a tracker failure does not undo a recovered
                // allocation. The cause reported is the first OutOfMemoryError, not the retry's.
                try {
                    VkTracker.logException(MemoryDumpException("", oom))
                } catch (ignored: Exception) {

                }
            }
            return result
        }
    }

    private class MemoryDumpException(message: String?, cause: Throwable?) : Exception(message, cause)

}
