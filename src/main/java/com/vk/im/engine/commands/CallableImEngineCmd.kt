/*
 * Wraps any Callable so it runs through the engine's executor on a named queue; the environment is
 * not passed to it, and its exceptions propagate unchanged.
 */
package com.vk.im.engine.commands

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import java.util.concurrent.Callable

/** Runs [callable] as an engine command on the queue [queueName]. */
class CallableImEngineCmd<V>(private val callable: Callable<V>, private val queueName: String) : BaseImEngineCmd<V>() {

    override fun onExecute(env: ImEnvironment): V = callable.call()

    override fun getQueueName(): String = queueName
}
