package com.vk.bridges

import com.vtosters.lite.auth.VKAccountManager

/**
 * The parts' view of the signed-in account (handed out by the sign-in stand-in, VKAccountManager).
 */
class AuthBridge private constructor() {

    fun getAccount(): AuthAccount = VKAccountManager.getCurrent()

    fun getUserId(): Int = getAccount().uid

    fun isCurrentUser(id: Int) = id == getUserId()

    /** The account's settings (AuthAccount holds them). */
    fun getUserSettings(): AuthAccount = getAccount()

    companion object {
        private val instance = AuthBridge()

        @JvmStatic
        fun get() = instance
    }
}
