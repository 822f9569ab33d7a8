package com.vk.im.engine.models

/**
 * Описывает возможные статусы номера телефона
 */
enum class PhoneStatus(val id: Int) {

    /**
     * Статус номера телефона неизвестен
     */
    UNKNOWN(0),

    /**
     * Номер телефона подтвержден
     */
    VALIDATED(1),

    /**
     * Номер телефона ожидает подтверждения
     */
    WAITING(2);

    companion object {
        /**
         * Cached once, since values() returns a new array on every call.
         */
        private val VALUES: Array<PhoneStatus> = values()
        /**
         * An id outside 0..2 throws IllegalArgumentException instead of returning UNKNOWN, so
         * callers must handle unknown ids themselves.
         */
        fun findById(id: Int) = VALUES.find { status -> status.id == id } ?: throw IllegalArgumentException("Unknown id: $id")
    }
}
