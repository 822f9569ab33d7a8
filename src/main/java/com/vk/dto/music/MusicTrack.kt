package com.vk.dto.music

/** A music track kept on the server. */
class MusicTrack(@JvmField val ownerId: Int, @JvmField val id: Int)
