/*
 * Caches videos through a local HTTP proxy server. Video URLs are turned into proxy URLs, and
 * fetching those through the app's OkHttp client makes the proxy store the bytes under cacheDir.
 * The server is built on first use by a resettable provider, which lets clearCache shut it down,
 * delete the directory and reset the provider. loadVideo queues work on the write executor, while
 * resolveUrl runs on the separate prepare executor.
 */
package com.vk.mediastore.legacy

import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.annotation.AnyThread
import androidx.core.content.ContextCompat
import base.helpers.general.misc.FileUtils
import com.danikula.videocache.CacheListener
import com.danikula.videocache.HttpProxyCacheServer
import com.vk.core.concurrent.VkExecutors
import com.vk.core.network.Network
import com.vk.core.util.AppContextHolder
import com.vk.core.util.getValue
import com.vk.core.util.provider
import com.vk.log.L
import com.vk.mediastore.a.VideoCache
import java.io.File
import java.util.Collections
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Okio

open class ProxyVideoCache internal constructor(
    private val cacheDir: File,
    cacheEntrySize: Int,
    cacheByteSize: Long) : VideoCache {
    private val tag = ProxyVideoCache::class.java.simpleName

    /**
     * The server limits the cache both by file count and by total byte size.
     */
    private val cacheProvider = provider {
        HttpProxyCacheServer.Builder(AppContextHolder.context).apply {
            cacheDirectory(cacheDir)
            maxCacheFilesCount(cacheEntrySize)
            maxCacheSize(cacheByteSize)
        }.build()
    }
    private val videoCache by cacheProvider
    private val writeExecutor = VkExecutors.cacheWriteExecutor()
    private val preparExecutor = VkExecutors.prepareExecutor()
    /**
     * Synchronized because URLs are added on the caller's thread and removed on the write
     * executor's thread.
     */
    private val pendingUrls: MutableSet<String?> = Collections.synchronizedSet(HashSet())
    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(AppContextHolder.context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Загружает видео будто в плеере, но не запускает его сразу. Для формирования driver кэш прокси
     *
     * @param url - видео
     */
    private fun downloadToCache(url: String, progressListener: ProgressResponseBody.ProgressListener?) {
        var response: Response? = null
        try {
            val request = Request.Builder().apply {
                url(videoCache.getProxyUrl(url))
            }.build()
            var okHttpClient = Network.client()
            // A derived client with the progress interceptor is built only when a listener is
            // given, leaving the shared client unchanged.
            progressListener?.let {
                okHttpClient = okHttpClient.newBuilder().addInterceptor(ProgressInterceptor(progressListener)).build()
            }
            response = okHttpClient.newCall(request).execute()
            try {
                // The whole body is read and the bytes are discarded; the point is to stream the
                // file through the proxy so that it lands in the cache.
                response!!.body()!!.source().readAll(Okio.blackhole())
            } catch (ex: Exception) {
                // ошибки загрузки игнорируются
            }
        } catch (ex: Exception) {
            // ошибки загрузки игнорируются
        } finally {
            // Closing in finally releases the response on success, on a read error and on a
            // request error alike.
            response?.close()
        }
    }

    /**
     * Загружает видео будто в плеере, но не запускает его сразу. Для формирования driver кэш прокси
     *
     * @param url - видео
     */
    private fun preloadVideo(url: String) {
        var response: Response? = null
        try {
            val request = Request.Builder().apply {
                url(videoCache.getProxyUrl(url))
            }.build()
            response = Network.client().newCall(request).execute()
            try {
                // Only one byte is read, which starts the transfer through the proxy without
                // pulling the whole file; no progress is reported on this path.
                response!!.body()!!.source().readByte()
            } catch (ex: Exception) {
                // ошибки загрузки игнорируются
            }
        } catch (ex: Exception) {
            // ошибки загрузки игнорируются
        } finally {
            response?.close()
        }
    }

    /**
     * Очищает кэш
     */
    @AnyThread
    internal open fun clearCache() {
        // The server is shut down before the directory is deleted, so it is not left serving a
        // folder that is being removed, and the provider is reset last.
        VkExecutors.cacheCleanupExecutor().submit {
            try {
                videoCache.shutdown()
            } catch (e: Exception) {
                L.e("can't shutdown video cache! $e")
            }
            FileUtils.deleteDirectory(cacheDir)
            cacheProvider.reset()
        }
    }

    internal open fun registerCacheListener(listener: VideoCache.CacheListener, url: String) {
        videoCache.registerCacheListener(CacheListenerAdapter(listener), url)
    }

    internal open fun unregisterCacheListener(listener: VideoCache.CacheListener, url: String) {
    }

    /**
     * Получает прокси-url для видео
     *
     * @param url - видео
     */
    internal open fun resolveUrl(url: String, callback: (origin: String, resolved: String) -> Unit) {
        preparExecutor.execute {
            // Falls back to the original URL when it is empty, when write-storage permission is
            // missing, or when the proxy lookup throws. The callback always gets both URLs on the
            // prepare executor thread.
            val resolvedUrl: String = if (TextUtils.isEmpty(url) || !hasStoragePermission())
                url
            else
                try {
                    videoCache.getProxyUrl(url)
                } catch (error: Throwable) {
                    url
                }
            callback(url, resolvedUrl)
        }
    }

    override fun loadVideo(url: String?, preload: Boolean, listener: VideoCache.LoadListener?) {
        if (TextUtils.isEmpty(url))
            return
        // A URL that is already queued or loading is ignored, so two loads for it never run at
        // once.
        if (pendingUrls.contains(url))
            return
        pendingUrls.add(url)
        val progressListener = object : ProgressResponseBody.ProgressListener {
            override fun onStart() {
                listener?.onStart()
            }

            override fun onProgress(bytesRead: Long, totalBytes: Long) {
                // For example, 2,500,000 bytes read out of 10,000,000 gives a progress of 0.25.
                val progress: Float = bytesRead / totalBytes.toFloat()
                listener?.onProgress(progress)
            }

            override fun onFinish() {
                // Completion hands the listener the proxy URL, which the player can use to read
                // the cached copy.
                val proxyUrl = videoCache.getProxyUrl(url)
                listener?.onComplete(url, proxyUrl)
            }
        }
        writeExecutor.execute {
            try {
                // A cached URL completes at once without a network call. With preload set the
                // whole file is downloaded with progress reporting; otherwise only the one-byte
                // warm-up runs.
                if (videoCache.isCached(url)) {
                    val cachedUrl = videoCache.getProxyUrl(url)
                    listener?.onComplete(url, cachedUrl)
                } else if (preload) {
                    downloadToCache(url!!, progressListener)
                } else {
                    preloadVideo(url!!)
                }
            } finally {
                // Removing the URL in finally lets it be requested again even after the load
                // throws.
                pendingUrls.remove(url)
            }
        }
    }

    override fun isCached(url: String): Boolean {
        return videoCache.isCached(url)
    }

    /**
     * Adapts the proxy library's callback to the VideoCache listener, passing the file, URL and
     * percentage through unchanged.
     */
    private class CacheListenerAdapter(val listener: VideoCache.CacheListener) : CacheListener {
        override fun onCacheAvailable(file: File?, url: String?, percentsAvailable: Int) {
            listener.onCacheAvailable(file, url, percentsAvailable)
        }
    }

    private class ProgressInterceptor(val listener: ProgressResponseBody.ProgressListener) : Interceptor {

        /**
         * Swaps in a ProgressResponseBody, so progress is reported as the caller reads the body,
         * not when the response arrives.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse = chain.proceed(chain.request())
            return originalResponse.newBuilder()
                    .body(ProgressResponseBody(originalResponse.body()!!, listener))
                    .build()
        }

    }
}
