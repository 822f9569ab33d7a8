package com.vk.core.extensions

/** The string, or "unknown" for none (statistics fields that must not be empty). */
fun String?.orUnknown(): String = this ?: "unknown"
