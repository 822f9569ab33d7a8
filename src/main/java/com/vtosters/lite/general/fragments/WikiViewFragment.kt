/*
 * Builds a page address from the owner id and page id in its arguments and loads it in a web view.
 * The `Builder` writes those ids, along with the title, preview, source and fullscreen flags,
 * under the companion's public keys. `pageUrl` reads the ids again each time it is asked for.
 */
package com.vtosters.lite.general.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/**
 * A wiki page (a group's page, a note, a link's preview page) in a web view, addressed by its
 * owner and page id.
 */
class WikiViewFragment : FragmentImpl() {

    /** The page's address: its owner's and its own id (a group's page has the group's negative id). */
    val pageUrl: String
        get() {
            val args = arguments ?: Bundle()
            // A missing id reads as 0. Owner -5 with page 12 gives an address ending in page-5_12.
            return "https://m.vk.com/page${args.getInt(KEY_OWNER_ID)}_${args.getInt(KEY_PAGE_ID)}"
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            // A plain `WebViewClient` makes this web view load the page's links itself instead of
            // handing them to another app.
            webViewClient = WebViewClient()
            loadUrl(pageUrl)
        }

    class Builder : Navigator(WikiViewFragment::class.java) {
        fun setOwnerId(ownerId: Int) = apply { args.putInt(KEY_OWNER_ID, ownerId) }

        /** A group's page: the owner is the group, given by its positive id. */
        fun setGroupId(groupId: Int) = apply { args.putInt(KEY_OWNER_ID, -Math.abs(groupId)) }

        fun setPageId(pageId: Int) = apply { args.putInt(KEY_PAGE_ID, pageId) }

        fun setTitle(title: String?) = apply { args.putString(KEY_TITLE, title) }

        /** Shown as a preview (a link's button), without the page's own menu. */
        fun setPreview(preview: Boolean) = apply { args.putBoolean(KEY_PREVIEW, preview) }

        fun setSource(source: String?) = apply { args.putString(KEY_SOURCE, source) }

        fun setFullscreen(fullscreen: Boolean) = apply { args.putBoolean(KEY_FULLSCREEN, fullscreen) }
    }

    companion object {
        const val KEY_OWNER_ID = "oid"
        const val KEY_PAGE_ID = "page_id"
        const val KEY_TITLE = "title"
        const val KEY_PREVIEW = "preview"
        const val KEY_SOURCE = "source"
        const val KEY_FULLSCREEN = "fullscreen"
    }
}
