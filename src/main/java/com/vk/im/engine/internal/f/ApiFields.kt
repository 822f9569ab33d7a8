/*
 * Holds two comma-separated field lists as strings, written as multi-line raw literals and
 * stripped of every whitespace character, so line breaks, indentation and the space before
 * can_call never reach a request.
 */
package com.vk.im.engine.internal.f

class ApiFields {
    companion object {
        @JvmStatic
        val userFields: String = """
            first_name,first_name_acc,first_name_gen,last_name,last_name_acc,last_name_gen,screen_name,
            photo_50,photo_100,photo_200,photo_400,sex,verified,domain,blacklisted,blacklisted_by_me,
            online_info, can_call,is_service,friend_status,contacts,
            is_messages_blocked
            """.replace("\\s".toRegex(), "")

        @JvmStatic
        val compactFields: String = """
            verified,screen_name,is_messages_blocked,online_status
            """.replace("\\s".toRegex(), "")
    }
}
