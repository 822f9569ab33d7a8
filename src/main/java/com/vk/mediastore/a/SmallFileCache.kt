package com.vk.mediastore.a

import java.io.File

/**
 * The folder of small cached files, kept under maxBytes.
 */
class SmallFileCache(val dir: File, val maxBytes: Long)
