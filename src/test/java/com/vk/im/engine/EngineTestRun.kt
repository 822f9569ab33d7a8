/*
 * Gives engine tests two helpers and a JUnit rule. runInEngine runs a lambda as a command of the
 * engine, after making sure the App that builds the engine exists. forgetStoredDialogs uses it to
 * empty message, dialog-entry and dialog-history storage. StandInRule starts the stub server
 * before each test, then creates the App, and stops the server afterwards.
 */
package com.vk.im.engine

import com.vk.api.ApiStandIn
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vtosters.stubs.StubServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/** Runs [block] as a command of the engine that the App creates, and gives its result. */
fun <T> runInEngine(block: (ImEnvironment) -> T): T {
    // Touching the application first creates the App, which creates the engine that ImEngineHolder
    // returns.
    RuntimeEnvironment.getApplication()
    return ImEngineHolder.getInstance().submit(block, object : BaseImEngineCmd<T>() {
        // The command just runs the lambda with the engine's environment; submit hands back its
        // result or rethrows what it threw.
        override fun onExecute(env: ImEnvironment): T = block(env)
    })
}

/** Forgets the stored dialogs and messages that earlier tests left: the dialogs list's first load then asks the server. */
fun forgetStoredDialogs() = runInEngine { env ->
    env.storageManager.msgsStorage.clear()
    // Every stored dialog entry is deleted by its id; the dialogs' history storage is cleared
    // separately on the next line.
    env.storageManager.dialogsStorage.entryStorageManager.run { getAllIds().forEach { delete(it) } }
    env.storageManager.dialogsStorage.historyStorageManager.clear()
}

/** The server's stand-in for each test, with the App (and its engine) started: `@get:Rule val standIn = StandInRule()`. */
class StandInRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        // The server starts first, so its host and port are already in the system properties when
        // getApplication creates the App.
        server = ApiStandIn.start()
        RuntimeEnvironment.getApplication()
    }

    /**
     * after stops only the server.
     */
    override fun after() = server.stop()
}
