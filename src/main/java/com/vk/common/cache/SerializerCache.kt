/*
 * Turns a value into bytes on the caller's thread, records them in pending and queues the file
 * write on a single background thread. load reads pending first, and reads the file only when no
 * write for that key is queued. Both happen under the object's lock. A leading flag tells a list
 * from a single object, and load reads it to choose the matching reader.
 */
package com.vk.common.cache

import com.vk.core.serialize.Serializer
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Optional
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.util.concurrent.Executors

/**
 * Keeps objects (a StreamParcelable, or a list of them) in files of the app's cache directory,
 * one file a key, so that they outlive the process.
 */
object SerializerCache {

    /** One thread for the writes, so that a save and a remove of a key land in the order they were made. */
    private val writes = Schedulers.from(Executors.newSingleThreadExecutor { Thread(it, "serializer-cache").apply { isDaemon = true } })

    /** What save was given and the write thread has not stored yet (null: a removal), so that a load right after a save reads it. */
    private val pending = HashMap<String, Array<ByteArray?>>()

    /**
     * Characters other than letters, digits, dot, underscore and hyphen become underscores, so
     * "a/b" and "a_b" share one file.
     */
    private fun file(key: String) = File(File(AppContextHolder.context.cacheDir, "serializer_cache"), key.replace(Regex("[^A-Za-z0-9._-]"), "_"))

    /** Writes value under key (serialized at once, stored on a background thread); a null value removes the key. */
    fun save(key: String, value: Any?) {
        val bytes = value?.let {
            val buffer = ByteArrayOutputStream()
            DataOutputStream(buffer).use { out ->
                val s = Serializer.forOutput(out)
                if (it is List<*>) {
                    s.writeBoolean(true)
                    s.writeStreamParcelableList(it.map { item -> item as Serializer.StreamParcelable })
                } else {
                    s.writeBoolean(false)
                    s.writeStreamParcelable(it as Serializer.StreamParcelable)
                }
            }
            buffer.toByteArray()
        }
        // The one-element array gives each save an identity of its own, so that its write can tell
        // whether a newer save of the key has replaced it.
        val box = arrayOf(bytes)
        synchronized(this) { pending[key] = box }
        writes.scheduleDirect {
            synchronized(this) {
                val file = file(key)
                if (bytes == null) {
                    file.delete()
                } else {
                    file.parentFile?.mkdirs()
                    file.writeBytes(bytes)
                }
                // Removes only this save's entry. A later save that is still pending stays until
                // its own write finishes.
                if (pending[key] === box) pending.remove(key)
            }
        }
    }

    /** Emits what is kept under key (nothing when the key holds nothing), read on scheduler. */
    @Suppress("UNCHECKED_CAST")
    @JvmOverloads
    fun <T> load(key: String, scheduler: Scheduler = Schedulers.io()): Observable<T> = Observable.fromCallable {
        synchronized(this) {
            val file = file(key)
            // A pending null, which is a queued removal, skips the file even while the file still
            // exists.
            val bytes = pending[key]?.get(0) ?: if (!pending.containsKey(key) && file.exists()) file.readBytes() else null
            if (bytes == null) {
                listOf<T>()
            } else {
                DataInputStream(bytes.inputStream()).use { input ->
                    val s = Serializer.forInput(input)
                    val loader = SerializerCache::class.java.classLoader
                    val value: Any? = if (s.readBoolean()) s.readStreamParcelableList<Serializer.StreamParcelable>(loader)
                    else s.readStreamParcelable<Serializer.StreamParcelable>(loader)
                    // A list of zero or one value lets flatMapIterable turn an empty key into an
                    // observable that completes without an item.
                    listOfNotNull(value as T?)
                }
            }
        }
    }.flatMapIterable { it }.subscribeOn(scheduler)

    /** Emits once: what is kept under key, or an empty Optional when the key holds nothing. */
    fun <T> loadOptional(key: String): Observable<Optional<T>> =
        load<T>(key).map { Optional.ofNullable<T>(it) }.first(Optional.empty<T>()).toObservable()

    /**
     * Each key is removed as a save of null, so the removal is queued in order after earlier saves
     * of that key.
     */
    fun remove(vararg keys: String) = keys.forEach { save(it, null) }
}
