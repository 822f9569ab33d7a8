package com.vk.common.cache

import com.vk.core.concurrent.VkExecutors
import com.vk.core.serialize.Serializer
import com.vk.core.util.AppContextHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

/**
 * Lists of serializable objects kept on disk by key, one file a key, read and written off the main thread.
 */
object SerializerCache {

    private val dir: File
        get() = File(AppContextHolder.context.cacheDir, "serializer_cache").apply { mkdirs() }

    private fun file(key: String) = File(dir, key)

    /** The list saved under the key, on the main thread; an empty list when none is. */
    fun <T : Serializer.StreamParcelable> load(key: String): Observable<List<T>> =
        Observable.fromCallable {
            val file = file(key)
            if (!file.exists()) {
                emptyList()
            } else {
                DataInputStream(file.inputStream().buffered()).use {
                    Serializer.forInput(it).readStreamParcelableList<T>(SerializerCache::class.java.classLoader) ?: emptyList<T>()
                }
            }
        }.subscribeOn(VkExecutors.scheduler).observeOn(AndroidSchedulers.mainThread())

    fun save(key: String, list: List<Serializer.StreamParcelable>) {
        val copy = ArrayList(list)
        VkExecutors.cacheWriteExecutor().execute {
            synchronized(this) {
                val part = File(dir, "$key.part")
                DataOutputStream(part.outputStream().buffered()).use { Serializer.forOutput(it).writeStreamParcelableList(copy) }
                part.renameTo(file(key))
            }
        }
    }

    fun remove(vararg keys: String) {
        VkExecutors.cacheWriteExecutor().execute {
            synchronized(this) {
                keys.forEach { file(it).delete() }
            }
        }
    }
}
