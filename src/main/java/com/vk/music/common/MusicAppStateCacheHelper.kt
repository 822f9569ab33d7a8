package com.vk.music.common

/** Keeps music screen state across the app's restarts. */
class MusicAppStateCacheHelper
