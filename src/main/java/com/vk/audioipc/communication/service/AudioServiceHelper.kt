// Stand-in: the IPC audio player library (com.vk.audioipc) is in no file (README "Stand-ins").
package com.vk.audioipc.communication.service

import android.support.v4.media.session.MediaSessionCompat

/** The audio service's media session: the engine's, handed over each time an engine is made. */
object AudioServiceHelper {
    private var session: MediaSessionCompat? = null

    /** [mediaSession] is the service's session now; the one before it is let go. */
    @JvmStatic
    fun setMediaSession(mediaSession: MediaSessionCompat) {
        val old = session
        session = mediaSession
        if (old != null && old !== mediaSession) old.release()
    }
}
