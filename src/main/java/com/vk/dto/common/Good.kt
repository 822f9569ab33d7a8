package com.vk.dto.common

/** A product of a shop. */
open class Good(@JvmField val ownerId: Int, @JvmField val id: Int)
