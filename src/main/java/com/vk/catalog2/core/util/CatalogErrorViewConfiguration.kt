/*
 * Maps a failure to the text and the retry button of a list's error view. The Builder collects
 * texts and retry flags per code, plus a default retry flag, and build hands its collections to
 * the configuration. Lookups go by the API error code. Any other throwable, or a code with no
 * entry, gets the default text or flag.
 */
package com.vk.catalog2.core.util

import android.content.Context
import android.util.SparseArray
import android.util.SparseBooleanArray
import androidx.annotation.StringRes
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.lists.ErrorViewConfiguration
import com.vtosters.lite.R

/**
 * What an error view shows for a server error: a text and whether a retry is offered, each set
 * per API error code, with the defaults for other errors.
 */
class CatalogErrorViewConfiguration private constructor(
    private val context: Context,
    private val texts: SparseArray<Int>,
    private val retries: SparseBooleanArray,
    private val retryEnabled: Boolean
) : ErrorViewConfiguration {

    private fun code(error: Throwable): Int? = (error as? VKApiExecutionException)?.code

    override fun getErrorText(error: Throwable): CharSequence {
        val text = code(error)?.let { texts.get(it) }
        return context.getString(text ?: R.string.music_default_error)
    }

    override fun isRetryVisible(error: Throwable): Boolean {
        val code = code(error)
        // indexOfKey tells a code stored as false from a code never stored, which get would also
        // report as false; e.g. setRetryEnabled(5, false) hides retry for code 5 even while
        // retryEnabled is true.
        return if (code != null && retries.indexOfKey(code) >= 0) retries.get(code) else retryEnabled
    }

    class Builder(private val context: Context) {
        private val texts = SparseArray<Int>()
        private val retries = SparseBooleanArray()
        private var retryEnabled = true

        fun setRetryEnabled(enabled: Boolean) = apply { retryEnabled = enabled }

        fun setRetryEnabled(code: Int, enabled: Boolean) = apply { retries.put(code, enabled) }

        fun setErrorText(code: Int, @StringRes text: Int) = apply { texts.put(code, text) }

        /**
         * The configuration gets the builder's own arrays, so entries set on the builder after
         * build still change it.
         */
        fun build(): ErrorViewConfiguration = CatalogErrorViewConfiguration(context, texts, retries, retryEnabled)
    }
}
