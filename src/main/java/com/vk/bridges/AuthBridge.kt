package com.vk.bridges

import com.vtosters.lite.auth.VKAccountManager

/**
 * The parts' view of the signed-in account (handed out by the sign-in stand-in, VKAccountManager).
 */
class AuthBridge private constructor() {

    fun getAccount(): AuthAccount = VKAccountManager.getCurrent()

    fun getUserId(): Int = getAccount().uid

    fun isCurrentUser(id: Int) = id == getUserId()

    /** The address of the signed-in user's page. */
    val url: String
        get() = "https://vk.com/id" + getUserId()

    /** For screens that show the account's own content: there must be a signed-in account. */
    fun ensureAuthorized() {
        check(getAccount().isLoggedIn()) { "No signed-in account" }
    }

    /** The account's settings (AuthAccount holds them). */
    fun getUserSettings(): AuthAccount = getAccount()

    companion object {
        private val instance = AuthBridge()

        @JvmStatic
        fun get() = instance
    }
}
