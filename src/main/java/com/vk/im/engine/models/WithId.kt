/*
 * Gives objects an int id and a default validity check derived from it.
 */
package com.vk.im.engine.models

/**
 * Something with an id. Kotlin implementers give the id as a property, so the interface is
 * Kotlin (WithId.java, the same interface in Java, is left out of the build for this).
 */
interface WithId {
    /**
     * An id of 0 is treated as unset by WithIdUtil.hasZeroId.
     */
    val id: Int

    /**
     * isValid is false only when id is 0, so negative ids such as -5 still count as valid.
     */
    fun isValid(): Boolean = !WithIdUtil.hasZeroId(this)

    object WithIdUtil {
        // A static holder, so Java code can call the check directly.
        @JvmStatic
        fun hasZeroId(_this: WithId): Boolean = _this.id == 0
    }
}
