/*
 * Holds a single shared instance that builds the API base address from system properties, along
 * with constants for the property names, the default port and the API version.
 */
package com.vk.api.base

/**
 * Where the API client sends its calls. The server is the stand-in in stubs/ on this machine: the
 * system properties vk.api.host (default 127.0.0.1) and vk.api.port name it; the start command and
 * the tests set them to the port the stand-in listens on.
 */
class ApiConfig private constructor() {

    fun getApiUrl(): String =
        "http://" + System.getProperty(HOST_PROPERTY, "127.0.0.1") + ":" + System.getProperty(PORT_PROPERTY, DEFAULT_PORT)

    /** Base of the web links the app builds (shared in messages, never called). */
    fun getBaseUrl(): String = "https://vk.com"

    companion object {
        const val HOST_PROPERTY = "vk.api.host"
        const val PORT_PROPERTY = "vk.api.port"
        const val DEFAULT_PORT = "8780"
        const val API_VERSION = "5.119"

        @JvmField
        val instance = ApiConfig()
    }
}
