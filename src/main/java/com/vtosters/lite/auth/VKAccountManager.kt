/*
 * Gives every caller one fixed account, built once, as the signed-in user.
 */
package com.vtosters.lite.auth

import com.vk.bridges.AuthAccount

/**
 * Sign-in stand-in: no sign-in screen or account service. The app runs as the user of the server's
 * stand-in (stubs/, seed file stub-data.json): user 100 and the token the stand-in accepts for it.
 */
object VKAccountManager {

    /**
     * User id 100. Every caller gets this same instance.
     */
    private val current = AuthAccount(100, "Ivan Petrov", "", "stand-in-token-100")

    @JvmStatic
    fun getCurrent(): AuthAccount = current
}
