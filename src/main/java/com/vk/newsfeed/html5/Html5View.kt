/*
 * A WebView that enables JavaScript and starts loading the entry's url as soon as it is made;
 * pause and playOrResume map onto the WebView's own onPause and onResume.
 */
package com.vk.newsfeed.html5

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.vk.dto.newsfeed.entries.Html5Entry

/** The page of a web block ([item]'s url), which plays while its block is on the screen. */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
class Html5View(context: Context, val item: Html5Entry) : WebView(context) {

    init {
        settings.javaScriptEnabled = true
        loadUrl(item.url)
    }

    fun pause() = onPause()

    fun playOrResume() = onResume()
}
