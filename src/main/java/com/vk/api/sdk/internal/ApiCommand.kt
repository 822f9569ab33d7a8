/*
 * Abstract command: onExecute receives the manager, makes its calls through it and returns T.
 */
package com.vk.api.sdk.internal

import com.vk.api.sdk.VKApiManager

/**
 * A unit of work made of one or more calls through the manager; run by VKApiManager.execute(cmd).
 */
abstract class ApiCommand<T> {
    abstract fun onExecute(manager: VKApiManager): T
}
