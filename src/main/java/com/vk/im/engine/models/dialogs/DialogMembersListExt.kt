/*
 * Pairs a member list entity with the profiles needed to show its members. Equality and hash code
 * combine both parts, so two instances are equal only when their list entities and their profiles
 * are both equal.
 */
package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.ProfilesInfo

class DialogMembersListExt(
    private val list: EntityValue<DialogMembersList> = EntityValue(DialogMembersList()),
    val info: ProfilesInfo = ProfilesInfo()
) {

    fun getList(): EntityValue<DialogMembersList> {
        return list
    }

    override fun toString(): String {
        return "DialogMembersListExt(list=$list, info=$info)"
    }

    override fun hashCode(): Int {
        var result = list.hashCode()
        result = 31 * result + info.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DialogMembersListExt) return false
        if (list != other.list) return false
        if (info != other.info) return false
        return true
    }
}
