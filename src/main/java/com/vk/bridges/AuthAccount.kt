package com.vk.bridges

/**
 * The signed-in account: its user id, name, avatar and API token.
 */
class AuthAccount(val uid: Int, val name: String, val photo: String, val accessToken: String?) {

    fun isLoggedIn() = accessToken != null
}
