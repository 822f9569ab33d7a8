/*
 * Reports a change in a user's online state, which may be null.
 */
package com.vk.im.engine.models.x

import com.vk.dto.user.OnlineInfo

data class UserOnlineChangeLpEvent(
    val userId: Int,
    val online: OnlineInfo?
) : LpEvent
