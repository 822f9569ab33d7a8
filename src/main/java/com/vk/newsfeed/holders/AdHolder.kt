/*
 * Base holder for feed ad cards. It builds an anchored popup menu that can hide the ad through a
 * server request or open a report screen. When the bound ShitAttachment carries debug info, the
 * menu can also show that info as HTML in a dialog. Subclasses call showAdMenu, hideAd,
 * showAdsInfo or reportAd from their own click handlers, and each of them reads the currently
 * bound item.
 */
package com.vk.newsfeed.holders

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.annotation.LayoutRes
import com.vk.api.adsint.AdsintHideAd
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.withProgress
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.log.L
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.webapp.fragments.ReportFragment
import com.vtosters.lite.utils.AdsUtil

abstract class AdHolder(@LayoutRes layoutRes: Int, parent: ViewGroup)
    : BaseNewsEntryHolder<ShitAttachment>(layoutRes, parent) {

    /**
     * Fires code 100 with the bound item on the shared newsfeed event bus, the same code
     * AnimatedBlockHolder fires to hide its entry.
     */
    private fun notifyAdHidden() {
        NewsfeedController.eventBus().fire(100, item)
    }

    private fun showDebugDialog() {
        val webView = WebView(parent.context)
        // The debug text is URI-encoded first because WebView.loadData expects URL-encoded data,
        // so raw characters such as % or # would corrupt the page.
        webView.loadData(Uri.encode(item!!.debugInfo), "text/html;charset=utf-8", null)

        val builder = VkAlertDialog.Builder(parent.context)
        builder.setTitle("Ads Debug")
        builder.setView(webView)
        builder.setPositiveButton(2131886534, null)
        builder.show()
    }

    protected fun showAdMenu(anchor: View) {
        val builder = ActionsPopup.Builder(anchor, true)
        builder.addItem(2131887471) { hideAd() }
        builder.addItem(2131889285) { reportAd() }

        // The debug entry is added only when debugInfo is non-null and non-empty, so the dialog is
        // never opened with nothing to render.
        val showDebug = !item!!.debugInfo.isNullOrEmpty()
        if (showDebug) {
            builder.addItem("ads_debug") { showDebugDialog() }
        }

        builder.show()
    }

    protected fun hideAd() {
        // The hide event fires only after the request succeeds; on error the failure is just
        // logged and the card stays in place.
        AdsintHideAd(item!!.adData, AdsintHideAd.ObjectType.ad).toObservable()
            .withProgress(parent.context)
            .subscribe({ notifyAdHidden() }) { L.error(it) }
    }

    protected fun showAdsInfo() {
        val context = parent.context
        // Unlike the other actions, this one checks both context and item for null and silently
        // does nothing if either is missing.
        if (context != null) {
            val attachment = item
            if (attachment != null) {
                AdsUtil.showAdInfo(context, attachment)
            }
        }
    }

    protected fun reportAd() {
        val builder = ReportFragment.Builder()
        builder.setType("ad")
        builder.setEntry(item!!.adData, item!!)
        builder.open(parent.context)
    }
}
