package com.vk.core.util

import android.content.Context
import android.os.Bundle
import androidx.annotation.DimenRes

/** The dimension [id] in whole pixels. */
fun Context.getDimenPx(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

/** The int under [key], or [default] where the bundle (or the key) is missing. */
fun Bundle?.getIntOrDefault(key: String, default: Int): Int =
    if (this != null && containsKey(key)) getInt(key) else default
