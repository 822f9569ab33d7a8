/*
 * The presenter side of the post preview: onStart receives the launch bundle, the button callbacks
 * drive publish, cancel and retry, and onStop ends the session.
 */
package com.vk.newsfeed.postpreview

import android.os.Bundle

/** The presenter of the post preview: loads the preview of the post an app proposes, and publishes it. */
interface PostPreviewContract {
    /** [bundle]: the app's id ("appId") and the post's parameters ("params"), as the builder puts them. */
    fun onStart(bundle: Bundle)

    fun onPublishButtonClicked()

    fun onCancelButtonClicked()

    fun onRetryClicked()

    fun onStop()
}
