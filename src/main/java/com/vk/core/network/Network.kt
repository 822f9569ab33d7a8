package com.vk.core.network

import okhttp3.OkHttpClient

/**
 * The app's shared HTTP client.
 */
object Network {

    private val client by lazy { OkHttpClient() }

    @JvmStatic
    fun client(): OkHttpClient = client
}
