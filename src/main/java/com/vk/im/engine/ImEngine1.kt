package com.vk.im.engine

/** The engine that the application created, as the messaging screens reach it. */
object ImEngine1 {

    @JvmStatic
    fun get(): ImEngine = ImEngineHolder.getInstance()
}
