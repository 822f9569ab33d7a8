/*
 * Holds the account's feature switches and a few limits in an immutable data class with defaults.
 * It writes them to a Serializer in a fixed order, and CREATOR reads them back by position rather
 * than by name. serializeTo and createFromSerializer must therefore list the same fields in the
 * same order with matching calls; a new field has to be appended to both. Data written in one
 * layout and read in another would be read out of alignment.
 */
package com.vk.im.engine.models.account

import com.vk.core.serialize.Serializer

/** The account's switches for the app's features, from the server's settings. */
data class CommonConfig(
    val webviewAuthorization: Boolean = false,
    val storiesEnabled: Boolean = false,
    val storiesRepliesEnabled: Boolean = false,
    val storiesRepostsEnabled: Boolean = false,
    val storiesPhotoDuration: Long = 5000L,
    val masksEnabled: Boolean = false,
    val gifAutoplay: Boolean = false,
    val stickersAnimationAllow: Boolean = false,
    val callsEnabled: Boolean = false,
    val vkAppsEnabled: Boolean = false,
    val gamesEnabled: Boolean = false,
    val cameraPingpongEnabled: Boolean = false,
    val vkPremiumSubscriber: Boolean = false,
    val audioAdEnabled: Boolean = false,
    val audioRestrictions: Boolean = false,
    val audioBackgroundLimit: Int = -1,
    val playlistDownloadEnabled: Boolean = false,
    val audioRecommendationsEnabled: Boolean = false,
    val videoBoomEnabled: Boolean = false,
    val videoAutoplayEnabled: Boolean = false,
    val performanceAreaEnabled: Boolean = false,
    val testFairyEnabled: Boolean = false,
    val showVkAppsIntro: Boolean = false,
    val sendCommonNetworkStatsUntil: Long = 0L
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeBoolean(webviewAuthorization)
        s.writeBoolean(storiesEnabled)
        s.writeBoolean(storiesRepliesEnabled)
        s.writeBoolean(storiesRepostsEnabled)
        // storiesPhotoDuration is the first non-boolean, written with writeLong; its default is
        // 5000.
        s.writeLong(storiesPhotoDuration)
        s.writeBoolean(masksEnabled)
        s.writeBoolean(gifAutoplay)
        s.writeBoolean(stickersAnimationAllow)
        s.writeBoolean(callsEnabled)
        s.writeBoolean(vkAppsEnabled)
        s.writeBoolean(gamesEnabled)
        s.writeBoolean(cameraPingpongEnabled)
        s.writeBoolean(vkPremiumSubscriber)
        s.writeBoolean(audioAdEnabled)
        s.writeBoolean(audioRestrictions)
        // audioBackgroundLimit is the only Int, written with writeInt; its default is -1.
        s.writeInt(audioBackgroundLimit)
        s.writeBoolean(playlistDownloadEnabled)
        s.writeBoolean(audioRecommendationsEnabled)
        s.writeBoolean(videoBoomEnabled)
        s.writeBoolean(videoAutoplayEnabled)
        s.writeBoolean(performanceAreaEnabled)
        s.writeBoolean(testFairyEnabled)
        s.writeBoolean(showVkAppsIntro)
        // sendCommonNetworkStatsUntil closes the layout as a Long.
        s.writeLong(sendCommonNetworkStatsUntil)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<CommonConfig>() {
            // The reads go positionally into the constructor: four booleans, a long, ten booleans,
            // an int, seven booleans and a long, which is the same sequence serializeTo writes.
            // The defaults play no part here, because every value comes from the stream.
            override fun createFromSerializer(s: Serializer) = CommonConfig(
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readLong(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readInt(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readBoolean(),
                s.readLong()
            )
            override fun newArray(size: Int) = arrayOfNulls<CommonConfig>(size)
        }
    }
}
