package com.vk.api

import com.vk.api.base.ApiConfig
import com.vtosters.stubs.StubServer

/**
 * Starts the server's stand-in (stubs/) on a free port of 127.0.0.1 and points the API client at it.
 */
object ApiStandIn {
    fun start(): StubServer = StubServer.start(0).also {
        System.setProperty(ApiConfig.HOST_PROPERTY, "127.0.0.1")
        System.setProperty(ApiConfig.PORT_PROPERTY, it.port().toString())
    }
}
