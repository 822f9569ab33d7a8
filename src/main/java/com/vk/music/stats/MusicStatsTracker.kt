package com.vk.music.stats

/** Receives the music playback and purchase statistics events. */
interface MusicStatsTracker
