package com.vk.api.base

/** A document (any file) kept on the server. */
class Document(@JvmField val ownerId: Int, @JvmField val id: Int)
