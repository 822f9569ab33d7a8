/*
 * Holds one lazily built OkHttpClient shared app-wide and a per-ClientType table of clients; a
 * type without its own entry gets the shared client. getClientBuilder and setClientBuilder are the
 * way to tune a type: take a builder from its current client, change it and store the built
 * result. The proxy host and the restricted flag are read from the default preferences on every
 * call, not cached.
 */
package com.vk.core.network

import okhttp3.OkHttpClient

/**
 * The app's shared HTTP client, and the clients of named kinds (each starts as a copy of the
 * shared one and may be given its own settings).
 */
object Network {

    enum class ClientType { CLIENT_VIGO, CLIENT_PLAYER }

    /**
     * Built on first access; Kotlin's lazy is synchronized by default, so concurrent first calls
     * share one client.
     */
    private val client by lazy { OkHttpClient() }
    /**
     * Read and written only inside synchronized(clients).
     */
    private val clients = HashMap<ClientType, OkHttpClient>()

    @JvmStatic
    fun client(): OkHttpClient = client

    /**
     * Falls back to the shared client until setClientBuilder has stored one for the type.
     */
    @JvmStatic
    fun client(type: ClientType): OkHttpClient = synchronized(clients) { clients[type] ?: client }

    /** A builder that starts from the current client of the type. */
    @JvmStatic
    fun getClientBuilder(type: ClientType): OkHttpClient.Builder = client(type).newBuilder()

    /** The client of the type (the player's loads its streams). */
    @JvmStatic
    fun getClient(type: ClientType): OkHttpClient = client(type)

    /** The proxy the streams may be loaded through: the host of the preference "network_proxy_host"; off without one. */
    class Proxy(private val host: String?) {
        class Settings(private val host: String?) {
            fun getHost(): String? = host
        }

        // A null host and an empty host both leave the proxy off.
        fun isEnabled(): Boolean = !host.isNullOrEmpty()

        fun getSettings(): Settings = Settings(host)
    }

    /**
     * Reads the preference anew on each call, so a changed host applies to the next caller.
     */
    fun getProxy(): Proxy = Proxy(
        android.preference.PreferenceManager.getDefaultSharedPreferences(com.vk.core.util.AppContextHolder.context)
            .getString("network_proxy_host", null)
    )

    /** What the app calls itself to the servers it loads from. */
    class UserAgentProvider {
        fun getUserAgent(): String = "VKAndroidApp (Android ${android.os.Build.VERSION.RELEASE}; SDK ${android.os.Build.VERSION.SDK_INT})"
    }

    private val userAgentProvider = UserAgentProvider()

    fun getUserAgentProvider(): UserAgentProvider = userAgentProvider

    @JvmStatic
    fun setClientBuilder(type: ClientType, builder: OkHttpClient.Builder) {
        // Replaces any earlier client of the type; later client(type) calls return the new one.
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
