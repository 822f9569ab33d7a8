/*
 * Lets code read the member that any such service message concerns.
 */
package com.vk.im.engine.models.messages

import com.vk.im.engine.models.Member

/** A service message about one member of a chat (invited, kicked). */
interface WithMember {
    val member: Member
}
