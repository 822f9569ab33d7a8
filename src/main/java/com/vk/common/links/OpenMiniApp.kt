/*
 * Both functions turn the mini app's uri into a web address and open it. openMiniApp goes through
 * LinkProcessor; openMiniAppForResult starts the view intent from an activity, so a result can
 * come back to it.
 */
@file:JvmName("OpenMiniApp")

package com.vk.common.links

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the mini app [appName] at [uri]. The app has no mini-app screen of its own: the page of
 * the mini app opens as a link.
 */
fun openMiniApp(context: Context, @Suppress("UNUSED_PARAMETER") appName: String, uri: Uri) {
    LinkProcessor.openLink(context, pageOf(uri))
}

/** Opens the mini app as [openMiniApp] does; its screen's result comes back under [requestCode]. */
fun openMiniAppForResult(activity: Activity, @Suppress("UNUSED_PARAMETER") appName: String, uri: Uri, requestCode: Int) {
    try {
        // If no app takes the view intent, nothing opens and no result comes back.
        activity.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(pageOf(uri))), requestCode)
    } catch (e: ActivityNotFoundException) {
    }
}

/** A link without its scheme ("vk.com/app#...") as an https link. */
private fun pageOf(uri: Uri): String = if (uri.scheme == null) "https://$uri" else uri.toString()
