/*
 * Maps integer ids to email confirmation states; fromId does a linear scan over a cached values
 * array and throws IllegalArgumentException for any id outside 0 to 2.
 */
package com.vk.im.engine.models

enum class EmailStatus(val id: Int) {

    /**
     * Статус неизвестен
     */
    UNKNOWN(0),

    /**
     * Почта подтверждена
     */
    CONFIRMED(1),

    /**
     * Необходимо подтвердить почту
     */
    NEED_CONFIRMATION(2);

    companion object {

        private val VALUES = values()

        fun fromId(id: Int): EmailStatus {
            return VALUES.firstOrNull { it.id == id } ?: throw IllegalArgumentException("Unknown id: $id")
        }
    }

}
