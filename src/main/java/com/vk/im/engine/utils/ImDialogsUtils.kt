package com.vk.im.engine.utils

import com.vk.im.engine.models.dialogs.Dialog

/** The dialogs' ids, for logs. */
fun List<Dialog>.toShortString(): String = joinToString(prefix = "[", postfix = "]") { it.id.toString() }
