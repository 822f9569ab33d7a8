package com.vk.api.internal

import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.internal.ApiCommand
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The messaging engine's API manager: VKApiManager with the signed-in account's token, plus
 * commands run in the background.
 */
class ApiManager(accessToken: () -> String?) : VKApiManager(accessToken) {

    private val executor = Executors.newSingleThreadExecutor { Thread(it, "im-api").apply { isDaemon = true } }

    fun <T> submit(cmd: ApiCommand<T>): Future<T> = executor.submit<T> { execute(cmd) }
}
