package com.vk.audiomsg.player

/**
 * The player of voice messages that the app hands to the chat (ImBridge8.getLegacyAudioMsgPlayer).
 * The voice-message holders and the player's component are not in the build yet, so no member is
 * called on it.
 */
interface AudioMsgPlayer
