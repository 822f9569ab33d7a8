/*
 * Maps integer ids to message request states; fromId scans a cached values array and throws for
 * unknown ids, and isNoneOrAccepted groups the state with no request together with the accepted
 * one.
 */
package com.vk.im.engine.models

enum class MsgRequestStatus(val id: Int) {
    NONE(0),

    /**
     * Ждёт решения о принятии
     */
    PENDING(1),

    /**
     * Принят
     */
    ACCEPTED(2),

    /**
     * Отклонён
     */
    REJECTED(3),

    /**
     * Удалён
     */
    DELETED(4);


    fun isNoneOrAccepted(): Boolean {
        return this == NONE || this == ACCEPTED
    }

    companion object {

        private val VALUES = MsgRequestStatus.values()

        fun fromId(id: Int): MsgRequestStatus {
            return VALUES.firstOrNull { it.id == id } ?: throw IllegalArgumentException("Unknown id: $id")
        }
    }
}
