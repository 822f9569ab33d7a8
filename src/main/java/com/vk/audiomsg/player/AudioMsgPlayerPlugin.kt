package com.vk.audiomsg.player

/** A part the player is made with: it is handed the player once the player is ready. */
interface AudioMsgPlayerPlugin {
    fun onAfterInit(player: AudioMsgPlayer)
}
