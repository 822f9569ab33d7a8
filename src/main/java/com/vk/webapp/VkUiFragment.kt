/*
 * Shows a web page in a WebView with JavaScript turned on, loading the url from the arguments.
 * When the arguments carry a nonzero app id, an AppBridge is exposed to the page's scripts under
 * the name BRIDGE. Its VKWebAppShowWallPostBox turns the page's JSON into query parameters and
 * opens the post preview with them. VkUiFragmentNavigator writes the url and app id that
 * onCreateView reads.
 */
package com.vk.webapp

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.vk.navigation.Navigator
import com.vk.newsfeed.postpreview.PostPreviewFragmentBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * A page of the service's web UI ([VkUiFragmentNavigator]'s url) shown in a web view. A mini app's
 * page ([VkUiFragmentNavigator.setAppId]) also gets the apps' bridge ([BRIDGE]), through which the
 * app asks the client for what the page can't do itself.
 */
open class VkUiFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(inflater.context)
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        // Without arguments or without the key, the id is 0 and no bridge is added.
        val appId = arguments?.getInt(KEY_APP_ID) ?: 0
        if (appId != 0) webView.addJavascriptInterface(AppBridge(appId), BRIDGE)
        // Without a url, the WebView stays blank.
        arguments?.getString(KEY_URL)?.let { webView.loadUrl(it) }
        return webView
    }

    /** The bridge's methods, called by the mini app [appId]'s page with their parameters as JSON. */
    inner class AppBridge(private val appId: Int) {

        /** The app proposes a post ({message, attachments, owner_id, from_group ...}): the post preview shows it, to publish or not. */
        @JavascriptInterface
        fun VKWebAppShowWallPostBox(data: String) {
            // Throws on text that is not a JSON object.
            val json = JSONObject(data)
            val query = Uri.Builder()
            json.keys().forEach { key ->
                val value = json.get(key)
                // Array values are joined with commas; other values use their toString. For
                // example, {"message":"hi","attachments":["photo1_2","video3_4"]} gives message=hi
                // and attachments=photo1_2,video3_4 before Uri.Builder encodes them.
                query.appendQueryParameter(key, if (value is JSONArray) (0 until value.length()).joinToString(",") { value.get(it).toString() } else value.toString())
            }
            // Bridge methods are called on a WebView background thread, so opening the preview is
            // posted to the view's thread. If the view or the context is gone by then, nothing
            // opens.
            view?.post {
                val context = context ?: return@post
                PostPreviewFragmentBuilder().withAppIdAndParams(appId, query.build().toString()).open(context)
            }
        }
    }

    class VkUiFragmentNavigator(url: String) : Navigator(VkUiFragment::class.java) {
        init {
            // The url is stored under the key that onCreateView loads.
            args.putString(KEY_URL, url)
        }

        /** The page is the mini app [appId]'s. */
        fun setAppId(appId: Int) = apply { args.putInt(KEY_APP_ID, appId) }
    }

    companion object {
        const val KEY_URL = "url"
        const val KEY_APP_ID = "app_id"

        /** The name the apps' pages call the client's bridge by. */
        const val BRIDGE = "AndroidBridge"
    }
}
