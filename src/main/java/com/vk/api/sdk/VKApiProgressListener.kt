/*
 * Callback for upload progress, given as value out of max; EMPTY is one shared listener that does
 * nothing.
 */
package com.vk.api.sdk

/**
 * Told how much of an upload has been sent.
 */
interface VKApiProgressListener {
    fun onProgress(value: Int, max: Int)

    companion object {
        @JvmField
        val EMPTY: VKApiProgressListener = object : VKApiProgressListener {
            override fun onProgress(value: Int, max: Int) {}
        }
    }
}
