package com.vk.im.ui.components.common

import androidx.annotation.StringRes

/** A notice that a messaging screen shows the user in a toast: its text. */
enum class NotifyId(@StringRes val textRes: Int)
