/*
 * Lets callers start activities, with or without a result, without knowing whether an activity or
 * a fragment hosts them.
 */
package com.vk.navigation

import android.content.Context
import android.content.Intent

/**
 * Starts activities on behalf of a screen (an activity or a fragment), so that results come
 * back to that screen.
 */
interface ActivityLauncher {
    fun getContext(): Context?

    fun startActivity(intent: Intent)

    fun startActivityForResult(intent: Intent, requestCode: Int)
}
