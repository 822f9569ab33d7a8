/*
 * Keeps the single engine that callers reach through getInstance, which throws
 * UninitializedPropertyAccessException until engine has been set.
 */
package com.vk.im.engine

/** Holds the engine that the application created. */
object ImEngineHolder {

    @JvmStatic
    lateinit var engine: ImEngine

    @JvmStatic
    fun getInstance(): ImEngine = engine
}
