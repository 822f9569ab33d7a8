/*
 * Carried by ComposingBeginLpEvent to tell text composing from voice recording.
 */
package com.vk.im.engine.models.typing

/** What a member of a dialog is composing: a text or a voice message. */
enum class ComposingType {
    TEXT,
    AUDIO
}
