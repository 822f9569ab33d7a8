package com.vk.dto.games

import com.vk.dto.user.UserProfile

/** An invitation or request of game [appId] that [from] sent the user, with its text. */
class GameRequest(@JvmField val id: Int, @JvmField val appId: Int, @JvmField val from: UserProfile?, @JvmField val text: String?)
