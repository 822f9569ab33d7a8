// Stand-in: the Reef SDK's models (see com.vk.reef.Reef), which no registry serves.
package com.vk.reef.dto

/**
 * Serves only as a namespace for the Type and Quality enums.
 */
class ContentState {
    enum class Type { VIDEO, LIVE }
    enum class Quality { AUTO }
}

/**
 * The states that ExoAdapter.onPlayerStateChanged records.
 */
enum class ReefVideoPlayerState { STATE_IDLE, STATE_BUFFERING, STATE_READY, STATE_ENDED }
