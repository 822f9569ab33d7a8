package com.vk.dto.user

/** What the lists tell of a user beyond his profile. */
object UserProfileExt {
    /** The user's relation to an event (0 none, 1 going, 2 maybe, -2 declined). */
    @JvmStatic
    fun getRelation(profile: UserProfile): Int = profile.relation
}
