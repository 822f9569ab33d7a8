/*
 * Carries one API method's name and its ordered string parameters, which subclasses fill in init,
 * and sends the call through the shared manager. Every path ends in executeSync, which calls the
 * subclass's parse: toObservable and toUiObservable wrap it, and execute hands the result to the
 * callback. setCallback and background() are read only at delivery, so they must be set before
 * execute is called.
 */
package com.vk.api.base

import android.os.Handler
import android.os.Looper
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vtosters.lite.auth.VKAccountManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * One API method call with its parameters; subclasses parse the {"response": ...} answer.
 * Sent through VKApiManager with the signed-in account's token.
 */
abstract class ApiRequest<T>(val method: String) {

    /**
     * Keeps the order in which names were first set; setting a name again overwrites its value.
     */
    val params = LinkedHashMap<String, String>()
    private var callback: ApiCallback<T>? = null

    abstract fun parse(response: JSONObject): T

    fun param(name: String, value: String?): ApiRequest<T> {
        // Null removes the name, so param("ref", null) leaves ref out of the call.
        if (value == null) params.remove(name) else params[name] = value
        return this
    }

    fun param(name: String, value: Int) = param(name, value.toString())

    fun param(name: String, value: Long) = param(name, value.toString())

    /**
     * E.g. param("extended", true) sends extended=1.
     */
    fun param(name: String, value: Boolean) = param(name, if (value) "1" else "0")

    fun intParam(name: String, value: Int) = param(name, value)

    /** Sends the call on this thread and returns the parsed answer. */
    fun executeSync(): T {
        // A fresh MethodCall is built from the current params each time, so the same request can
        // be sent again.
        val call = MethodCall.Builder().method(method).apply { params.forEach { (k, v) -> args(k, v) } }.build()
        return manager.execute(call, object : VKApiResponseParser<T> {
            // An exception thrown by parse propagates out of executeSync.
            override fun parse(response: String): T = this@ApiRequest.parse(JSONObject(response))
        })
    }

    /**
     * fromCallable defers the call until subscription, so each subscriber sends it anew.
     */
    fun toObservable(): Observable<T> = Observable.fromCallable { executeSync() }.subscribeOn(Schedulers.io())

    fun toUiObservable(): Observable<T> = toObservable().observeOn(AndroidSchedulers.mainThread())

    private var background = false

    /** The callback runs on the background thread that made the call (for a call no screen waits on). */
    fun background(): ApiRequest<T> {
        background = true
        return this
    }

    fun setCallback(callback: ApiCallback<T>?): ApiRequest<T> {
        this.callback = callback
        return this
    }

    /**
     * Sends the call and hands the result to the callback. Off the main thread it runs and calls
     * back on this thread; from the main thread it runs in the background and calls back on main.
     */
    fun execute() {
        // Off the main thread the call blocks, and the callback runs here whatever background()
        // says.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            deliver(runCatching { executeSync() })
        } else {
            val main = Handler(Looper.getMainLooper())
            executor.execute {
                val result = runCatching { executeSync() }
                // runCatching keeps failures, parse errors included, from escaping the pool
                // thread, and delivers them as errors.
                if (background) deliver(result) else main.post { deliver(result) }
            }
        }
    }

    private fun deliver(result: Result<T>) {
        // Without a callback the result, success or failure, is dropped.
        val callback = callback ?: return
        val error = result.exceptionOrNull()
        // A non-API exception is turned into a VKApiExecutionException built from -1, the method
        // name and the exception's text, so callbacks see one error type.
        if (error == null) callback.onSuccess(result.getOrThrow())
        else callback.onError(error as? VKApiExecutionException ?: VKApiExecutionException(-1, method, error.toString()))
    }

    companion object {
        /**
         * One cached pool is shared by all requests; it reuses idle threads and adds one per
         * concurrent call.
         */
        private val executor = Executors.newCachedThreadPool()

        /** The transport of every ApiRequest, with the signed-in account's token. */
        @JvmStatic
        var manager = VKApiManager { VKAccountManager.getCurrent().accessToken }
    }

    /** The call shows the user no error; no request here shows one, so there is nothing to turn off. */
    fun silent(): ApiRequest<T> = this

    /** Readies the call before it is sent; the transport adds the version and token, so there is nothing left to add. */
    fun prepare(): ApiRequest<T> = this
}
