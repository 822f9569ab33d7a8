package com.vk.common.links

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens links that the app itself does not handle in the app that the system gives for them. */
object LinkProcessor {

    @JvmStatic
    fun openLink(context: Context, link: String?) {
        if (link.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /** Opens [link] (see [openLink]). */
    @JvmStatic
    fun open(context: Context, link: String?) = openLink(context, link)

    /** Where a link was opened from ([ref], the list) and the track code of the post it came in. */
    class Options(val ref: String? = null, val trackCode: String? = null)
}
