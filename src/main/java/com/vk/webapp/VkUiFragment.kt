package com.vk.webapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.vk.navigation.Navigator

/** A page of the service's web UI ([VkUiFragmentNavigator]'s url) shown in a web view. */
open class VkUiFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(inflater.context)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        arguments?.getString(KEY_URL)?.let { webView.loadUrl(it) }
        return webView
    }

    class VkUiFragmentNavigator(url: String) : Navigator(VkUiFragment::class.java) {
        init {
            args.putString(KEY_URL, url)
        }
    }

    companion object {
        const val KEY_URL = "url"
    }
}
