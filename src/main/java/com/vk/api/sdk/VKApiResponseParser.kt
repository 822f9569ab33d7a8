/*
 * Contract with a single method that turns the raw answer text into a typed result.
 */
package com.vk.api.sdk

/**
 * Turns the whole body of an answer (the {"response": ...} envelope) into a result.
 */
interface VKApiResponseParser<T> {
    fun parse(response: String): T
}
