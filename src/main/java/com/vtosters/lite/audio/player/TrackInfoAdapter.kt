// Stand-in: the IPC player (com.vk.audioipc) is in no file (README "Stand-ins").
package com.vtosters.lite.audio.player

/** The IPC player's track info as the music screens read it, from [provider]. */
class TrackInfoAdapter(val provider: DefaultTrackInfoProvider)
