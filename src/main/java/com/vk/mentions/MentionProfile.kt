/*
 * Holds one mention candidate: an id plus nullable display names, avatar and domain, all printed
 * by toString.
 */
package com.vk.mentions

data class MentionProfile(
    val id: Int,
    val fullName: String?,
    val mentionName: String?,
    val avatarUri: String?,
    val domain: String?
) {
    override fun toString(): String {
        return "MentionProfile(id=$id, fullName=$fullName, mentionName=$mentionName, avatarUri=$avatarUri, domain=$domain)"
    }
}
