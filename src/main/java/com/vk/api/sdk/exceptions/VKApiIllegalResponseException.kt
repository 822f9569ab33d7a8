/*
 * Final failure type for an answer that can't be read, built from either a message or a cause.
 */
package com.vk.api.sdk.exceptions

/**
 * The server's answer could not be parsed into what the caller expects.
 */
class VKApiIllegalResponseException : VKApiException {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}
