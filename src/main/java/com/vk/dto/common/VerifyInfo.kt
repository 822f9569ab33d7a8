package com.vk.dto.common

/** An owner's marks: verified by the site, and the "fire" mark of a popular one. */
data class VerifyInfo(val isVerified: Boolean = false, val isFire: Boolean = false) {

    /** An official (verified) account, as against one only marked popular. */
    val isOfficial: Boolean
        get() = isVerified

    fun hasBadge(): Boolean = isVerified || isFire
}
