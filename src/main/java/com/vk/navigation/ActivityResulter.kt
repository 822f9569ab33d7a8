/*
 * Receives an activity result; data may be null when the started activity returned none.
 */
package com.vk.navigation

import android.content.Intent

/**
 * Receives the results of activities that its host activity started.
 */
interface ActivityResulter {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
