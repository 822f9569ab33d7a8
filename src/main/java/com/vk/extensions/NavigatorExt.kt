package com.vk.extensions

import androidx.annotation.StyleRes
import com.vk.navigation.Navigator

/** The theme the screen is to be shown in (its arguments' "theme"). */
fun Navigator.applyTheme(@StyleRes theme: Int): Navigator = apply { args.putInt("theme", theme) }
