/*
 * Pairs an optional dialog member list with optional profile info as a plain value with field-wise
 * equality. A null field adds 0 to the hash and equals only another null field.
 */
package com.vk.im.engine.models.conversations

import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.DialogMembersList

class ChatInfo(
    val list: DialogMembersList?,
    val info: ProfilesSimpleInfo?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ChatInfo) {
            return false
        }

        return list == other.list &&
            info == other.info
    }

    override fun hashCode(): Int {
        var result = list?.hashCode() ?: 0
        result = 31 * result + (info?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChatInfo(list=$list, info=$info)"
    }

}
