/*
 * Holds an owner's badge flags as an immutable value. parse sets only isVerified, when verified
 * equals 1, and isService, and leaves isFire and isMusicVerified false. For parsed JSON, hasBadge
 * therefore reflects the verified flag alone.
 */
package com.vk.dto.common

import org.json.JSONObject

/** An owner's marks: verified by the site (a tick by its name), the "fire" mark of a popular one, and whether it is
 *  one of the service's own pages. */
data class VerifyInfo(val isVerified: Boolean = false, val isFire: Boolean = false, val isService: Boolean = false, val isMusicVerified: Boolean = false) {

    /** An official (verified) account, as against one only marked popular. */
    val isOfficial: Boolean
        get() = isVerified

    fun hasBadge(): Boolean = isVerified || isFire

    companion object {
        @JvmStatic
        fun parse(json: JSONObject) = VerifyInfo(json.optInt("verified") == 1, isService = json.optBoolean("is_service"))
    }
}
