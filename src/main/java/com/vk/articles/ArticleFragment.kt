/*
 * Shows an article's page in a plain WebView. open stores the page address (with any extra query),
 * the title and the track code in a Navigator's arguments and opens the screen. The fragment later
 * reads only the address back from its arguments and loads it.
 */
package com.vk.articles

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vk.articles.preload.QueryParameters
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.articles.Article
import com.vk.dto.attachments.SnippetAttachment
import com.vk.navigation.Navigator

/** The article screen: the article's page (or a link's fast copy) in a web view. */
class ArticleFragment : FragmentImpl() {

    /**
     * Null when the fragment has no arguments or no address under the key; the web view then stays
     * blank.
     */
    val url: String?
        get() = arguments?.getString(KEY_URL)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            // With a WebViewClient set, links tapped in the page load inside this web view.
            webViewClient = WebViewClient()
            url?.let { loadUrl(it) }
        }

    companion object {
        const val KEY_URL = "url"
        const val KEY_TITLE = "title"
        const val KEY_TRACK_CODE = "track_code"

        /**
         * Opens [article] (for a link card, [snippet] is the card it came from) with [queryParameters]
         * added to its page's address; nothing opens for an article with no page.
         */
        @JvmStatic
        @JvmOverloads
        fun open(
            context: Context,
            article: Article,
            snippet: SnippetAttachment? = null,
            queryParameters: QueryParameters? = null,
            trackCode: String? = null
        ): Boolean {
            // The article's own address wins over the card's. When both are null, the method
            // returns false before any navigation starts.
            val page = article.url ?: snippet?.url ?: return false
            val navigator = Navigator(ArticleFragment::class.java)
            // The query is added only when parameters were given; otherwise the address is stored
            // unchanged.
            navigator.args.putString(KEY_URL, queryParameters?.appendTo(page) ?: page)
            // The title falls back to the card's title and may still be null.
            navigator.args.putString(KEY_TITLE, article.title ?: snippet?.title)
            navigator.args.putString(KEY_TRACK_CODE, trackCode)
            return navigator.open(context)
        }

        /** Opens [article] as it is. */
        @JvmStatic
        fun show(context: Context, article: Article): Boolean = open(context, article)
    }
}
