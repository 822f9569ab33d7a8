/*
 * MentionAdapter calls onMentionClicked with the profile bound to the tapped row.
 */
package com.vk.mentions.adapter

import com.vk.mentions.MentionProfile

/** Hears which profile of the mention suggestions the user tapped. */
interface MentionAdapterCallback {
    fun onMentionClicked(profile: MentionProfile)
}
