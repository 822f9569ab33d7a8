package com.vk.core.network

import okhttp3.OkHttpClient

/**
 * The app's shared HTTP client, and the clients of named kinds (each starts as a copy of the
 * shared one and may be given its own settings).
 */
object Network {

    enum class ClientType { CLIENT_VIGO }

    private val client by lazy { OkHttpClient() }
    private val clients = HashMap<ClientType, OkHttpClient>()

    @JvmStatic
    fun client(): OkHttpClient = client

    @JvmStatic
    fun client(type: ClientType): OkHttpClient = synchronized(clients) { clients[type] ?: client }

    /** A builder that starts from the current client of the type. */
    @JvmStatic
    fun getClientBuilder(type: ClientType): OkHttpClient.Builder = client(type).newBuilder()

    @JvmStatic
    fun setClientBuilder(type: ClientType, builder: OkHttpClient.Builder) {
        synchronized(clients) { clients[type] = builder.build() }
    }

    /** How the app may use the network: restricted (the user's data saver for pages) keeps wiki previews closed. */
    class Settings(private val restricted: Boolean) {
        fun isRestricted(): Boolean = restricted
    }

    @JvmStatic
    fun getSettings(): Settings = Settings(
        android.preference.PreferenceManager.getDefaultSharedPreferences(com.vk.core.util.AppContextHolder.context)
            .getBoolean("network_restricted", false)
    )
}
