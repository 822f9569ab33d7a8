package com.vk.im.engine.models

/**
 * @property id уникальный id
 */
enum class WritePermission(val id: Int) {
    ENABLED(0),

    // disabled
    DISABLED_UNKNOWN(1),
    DISABLED_SENDER_FORBIDDEN(2),
    DISABLED_RECEIVER_PRIVACY_SETTINGS(3),
    DISABLED_RECEIVER_PERMISSION_REQUIRED(4),
    DISABLED_RECEIVER_ACCESS_DENIED(5),
    DISABLED_RECEIVER_MSG_NOT_ENABLED(6),
    DISABLED_RECEIVER_DELETED(7),
    DISABLED_SENDER_KICKED(8),
    /** Значит пользователь ливнул из беседы */
    DISABLED_SENDER_LEFT(9),
    /** Запрещено полностью запрещено писать сообщения в канал */
    DISABLED_CHANNEL(10),
    /** Сообществу запрещено писать сообщения в беседе */
    DISABLED_COMMUNITY_CHAT(11),
    /** Недоступно */
    DISABLED_UNAVAILABLE(12);

    companion object {
        /**
         * Cached once because values() builds a new array on every call.
         */
        private val values = values()

        /**
         * Linear search by id; an id with no matching constant throws IllegalArgumentException
         * instead of returning a fallback.
         */
        fun fromId(id: Int): WritePermission {
            return values.find { it.id == id }
                    ?: throw IllegalArgumentException("Illegal id: $id")
        }
    }
}
