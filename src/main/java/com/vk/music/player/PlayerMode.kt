/*
 * TrackInfo reads this to decide which player actions are allowed and whether the item counts as a
 * regular track.
 */
package com.vk.music.player

/** What the player is playing: a music track, a podcast episode, an advertisement, or nothing yet. */
enum class PlayerMode {
    AUDIO,
    PODCAST,
    ADVERTISEMENT,
    LOADING
}
