/*
 * Every entry point ends in openLink. openLink sends vk.com/audios links to the in-app music
 * catalog of that owner and hands any other link to the system as a view intent.
 */
package com.vk.common.links

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.music.fragment.MusicOwnerCatalogFragment

/** Opens links that the app itself does not handle in the app that the system gives for them. */
object LinkProcessor {

    /** How a link is opened: [refer] names the screen it was opened from (the statistics' source). */
    class LinkProcessorOptions(val refer: String = "")

    /** Opens [link] as [openLink] does; the options' refer is for the statistics. */
    @JvmStatic
    fun processLink(context: Context, link: String?, options: LinkProcessorOptions) = openLink(context, link)

    @JvmStatic
    fun openLink(context: Context, link: String?) {
        if (link.isNullOrEmpty()) return
        // An owner's music (vk.com/audios<owner id>) opens in the app.
        val audiosOwner = AUDIOS_LINK.find(link)?.groupValues?.get(1)?.toIntOrNull()
        if (audiosOwner != null) {
            MusicOwnerCatalogFragment.MusicOwnerCatalogBuilder(audiosOwner, ref = "link", url = link).open(context)
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        /**
         * Starting an activity from a context that is not an Activity needs a new task.
         */
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    private val AUDIOS_LINK = Regex("^(?:https?://)?(?:m\\.)?vk\\.com/audios(-?\\d+)(?:[/?#].*)?$")

    /** Opens [link] (see [openLink]). */
    @JvmStatic
    fun open(context: Context, link: String?) = openLink(context, link)

    /** Where a link was opened from ([ref], the list) and the track code of the post it came in. */
    class Options(val ref: String? = null, val trackCode: String? = null)
}
