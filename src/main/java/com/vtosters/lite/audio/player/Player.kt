// Stand-in: the audio service's own player engine (with the IPC player, com.vk.audioipc) is in no
// file; the app plays on com.vk.music.model.PlayerCore in its own process (README "Stand-ins").
package com.vtosters.lite.audio.player

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import com.vk.audioipc.communication.AvailableProviderImpl
import com.vk.music.restriction.i.MusicRestrictionModel
import com.vk.music.stats.MusicStatsTracker

/** The audio service's engine: its media session, and what tells it whether it may play. */
class Player(
    context: Context,
    listener: Any?,
    val type: MediaPlayerHelperI.Type,
    val restrictionModel: MusicRestrictionModel,
    val statsTracker: MusicStatsTracker,
    val useMediaSession: Boolean
) {
    /**
     * Holds the provider given to setAvailableProvider, which replaces any earlier one; it is null
     * until then.
     */
    private var available: AvailableProviderImpl? = null

    /**
     * Created once at construction, only when useMediaSession is true, with the tag "Player";
     * otherwise it stays null for the object's life.
     */
    val mediaSession: MediaSessionCompat? = if (useMediaSession) MediaSessionCompat(context, "Player") else null

    fun setAvailableProvider(provider: AvailableProviderImpl) {
        available = provider
    }
}
