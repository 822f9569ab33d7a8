/*
 * Records which member is composing a message and of what kind.
 */
package com.vk.im.engine.models.typing

import com.vk.im.engine.models.Member

/**
 * Модель набираемого сообщения
 */
class MsgComposing(
    val member: Member,
    val type: ComposingType
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality uses only member; type is ignored, matching hashCode.
        return member == (other as MsgComposing).member
    }

    override fun hashCode(): Int = member.hashCode()
}
