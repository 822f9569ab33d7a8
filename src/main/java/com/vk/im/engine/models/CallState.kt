package com.vk.im.engine.models

enum class CallState(val id: Int) {
    /**
     * Сделан звонок, звонок окончен.
     */
    DONE(0),

    /**
     * Звонок не отвечен из-за технической ошибки.
     */
    ERROR(1),

    /**
     * Звонок не отвечен из-за того, что вызвавший отменил попытку.
     */
    CANCELLED(2),

    /**
     * Звонок не отвечен из-за того, что вызванный отменил попытку.
     */
    DECLINED(3);


    companion object {

        /**
         * The sequence is rebuilt lazily on each lookup, but the values array is read only once.
         */
        private val valuesSequence = CallState.values().asSequence()

        fun fromId(id: Int): CallState {
            // Throws NullPointerException for an unknown id, unlike the other fromId lookups,
            // which throw IllegalArgumentException with the id in the message.
            return valuesSequence.firstOrNull { it.id == id }!!
        }
    }

}
