/*
 * Maps a public peer id to a typed Member by its sign and range.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType

/** Ids as the API gives them (from_id, source_mid ...): users positive, groups negative, emails below -2000000000. */
object IdApiParser {

    @JvmStatic
    fun parseMember(publicId: Int): Member = when {
        // Zero yields an empty Member.
        publicId == 0 -> Member()
        // For example -2000000005 gives EMAIL 5, -15 gives GROUP 15 and 15 gives USER 15.
        publicId <= -2000000000 -> Member(MemberType.EMAIL, -publicId - 2000000000)
        publicId < 0 -> Member(MemberType.GROUP, -publicId)
        else -> Member(MemberType.USER, publicId)
    }
}
