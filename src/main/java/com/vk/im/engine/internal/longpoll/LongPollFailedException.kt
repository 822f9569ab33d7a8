package com.vk.im.engine.internal.longpoll

import com.vk.api.sdk.exceptions.VKApiException

/**
 * The long-poll server refused a wait: [failed] 1 means ts is too old (catch up through the
 * history, then wait from the new ts), 2 and 3 mean the key is no more (init again).
 */
class LongPollFailedException(val failed: Int, val ts: Long) : VKApiException("long poll failed: $failed")
