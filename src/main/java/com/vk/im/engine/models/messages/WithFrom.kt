/*
 * Lets code read the author and time of any such item alike.
 */
package com.vk.im.engine.models.messages

import com.vk.im.engine.models.Member

/** Something written by a member at a time. */
interface WithFrom {
    val from: Member
    val time: Long
}
