package com.vk.dto.newsfeed

import com.vk.dto.photo.Photo
import com.vk.dto.user.UserProfile

/** A tag of the user on [photo] ([tagId]) that [profile] placed and the user is to confirm. */
class TagConfirmation(val profile: UserProfile?, val photo: Photo, val tagId: Int)
