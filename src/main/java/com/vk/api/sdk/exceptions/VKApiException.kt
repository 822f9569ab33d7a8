/*
 * Open base exception whose three constructors pass a message, a cause or both straight to
 * Exception.
 */
package com.vk.api.sdk.exceptions

/**
 * Base of the API client's failures: a server error or an answer that can't be read.
 */
open class VKApiException : Exception {
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
