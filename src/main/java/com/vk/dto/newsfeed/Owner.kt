package com.vk.dto.newsfeed

/** Who a post is shown from: a user (positive id) or a community (negative id). */
class Owner(
    @get:JvmName("uid") val uid: Int,
    @get:JvmName("name") val name: String?,
    @get:JvmName("photo") val photo: String?,
    @get:JvmName("verifyInfo") val verifyInfo: Any? = null
) {
    fun getUid(): Int = uid
    fun getName(): String? = name
    fun getPhoto(): String? = photo
    fun getVerifyInfo(): Any? = verifyInfo
}
