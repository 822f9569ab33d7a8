/*
 * Defines three constants, each carrying a private numeric id that toString prints, so NOM renders
 * as UserNameCase(id=1).
 */
package com.vk.im.engine.models.users

import android.util.SparseArray

enum class UserNameCase private constructor(private val id: Int) {

    NOM(1),
    GEN(2),
    ACC(3);

    companion object {

        private val cache = SparseArray<UserNameCase>(values().size)
    }

    override fun toString(): String {
        return "UserNameCase(id=$id)"
    }
}
