package com.vtosters.lite.api

import com.vk.dto.user.UserProfile

/** A page's owner as its profile screen shows it: the user or community ([profile]; negative uid for a community). */
open class ExtendedUserProfile(@JvmField val profile: UserProfile)
