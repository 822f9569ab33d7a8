package com.vk.dto.common

/** A video kept on the server. */
open class VideoFile(@JvmField val ownerId: Int, @JvmField val vid: Int)
