/*
 * RuntimeException with an isKeyExpired flag, false unless passed.
 */
package com.vk.music.restriction

internal open class ResubscribeRequiredException(
    message: String? = null,
    cause: Throwable? = null,
    val isKeyExpired: Boolean = false
) : RuntimeException(message, cause)
