/*
 * Builds a free-form speech recognition Intent and starts it through LifecycleHandler under
 * REQUEST_CODE. The first recognized string is read back from the result. parseResult accepts a
 * result only when it carries that same request code and RESULT_OK.
 */
package com.vk.core.utils

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import com.vk.core.util.AppContextHolder
import com.vk.core.widget.LifecycleHandler

/** Voice input through the system's speech recognizer, its result handed to a LifecycleHandler's listener. */
object VoiceUtils {

    const val REQUEST_CODE = 0x7e11

    /**
     * A new Intent each call, so extras one caller adds never carry over to the next.
     */
    private fun intent() = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

    /** Whether the device has a recognizer to start. */
    @JvmStatic
    fun isAvailable(): Boolean =
        AppContextHolder.context.packageManager.queryIntentActivities(intent(), 0).isNotEmpty()

    /** Starts the recognizer; its result reaches the handler's listeners under [key]. */
    @JvmStatic
    fun startRecognition(handler: LifecycleHandler, key: String) {
        handler.startActivityForResult(key, intent(), REQUEST_CODE)
    }

    /** The text recognized, null for another request, a cancel or no text. */
    @JvmStatic
    fun parseResult(requestCode: Int, resultCode: Int, data: Intent?): String? {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK) return null
        // EXTRA_RESULTS is a list of candidates, and only the first is taken. An empty or missing
        // list gives null.
        return data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
    }
}
