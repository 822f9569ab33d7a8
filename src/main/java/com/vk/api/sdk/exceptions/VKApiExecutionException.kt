package com.vk.api.sdk.exceptions

/**
 * The server answered a call with {"error": {"error_code": code, "error_msg": message}}.
 */
open class VKApiExecutionException(
    val code: Int,
    val apiMethod: String,
    val errorMsg: String
) : VKApiException("$errorMsg ($apiMethod, code $code)")
