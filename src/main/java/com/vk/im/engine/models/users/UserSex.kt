/*
 * Converts the API's int for sex to the enum and back.
 */
package com.vk.im.engine.models.users

/** A user's sex as the API gives it: 1 female, 2 male, else unknown. */
enum class UserSex(private val value: Int) {
    UNKNOWN(0),
    FEMALE(1),
    MALE(2);

    fun toInt(): Int = value

    companion object {
        /**
         * Any other int, such as 3, gives UNKNOWN rather than an error.
         */
        @JvmStatic
        fun fromInt(value: Int): UserSex = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
