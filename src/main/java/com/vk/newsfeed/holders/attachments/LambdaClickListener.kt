package com.vk.newsfeed.holders.attachments

import android.view.View

/** Helper class for lambda click listener */
internal class LambdaClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    /**
     * Forwards every click to the wrapped function, so method references can serve as listeners.
     */
    override fun onClick(v: View) = action(v)
}
