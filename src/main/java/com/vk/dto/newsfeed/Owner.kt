package com.vk.dto.newsfeed

/** Who a post is shown from: a user (positive id) or a community (negative id). */
class Owner(private var uid: Int, private var name: String?, private var photo: String?, private var verifyInfo: Any? = null) {
    fun getUid(): Int = uid
    fun getName(): String? = name
    fun getPhoto(): String? = photo
    fun getVerifyInfo(): Any? = verifyInfo
}
