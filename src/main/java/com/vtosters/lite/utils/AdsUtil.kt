package com.vtosters.lite.utils

import android.content.Context
import android.net.Uri
import com.vk.bridges.LinksBridgeHolder
import com.vk.dto.newsfeed.entries.ShitAttachment

/** The feed's ads (the stand-in sends none). */
object AdsUtil {

    /** Opens what [ad] advertises: its link. */
    @JvmStatic
    fun openAd(context: Context, ad: ShitAttachment) {
        val url = ad.getLinkAttachment()?.url ?: return
        LinksBridgeHolder.get().openUrl(context, Uri.parse(url), true)
    }

    /** The page where the owner of the post [postId] promotes it and follows the promotion. */
    @JvmStatic
    fun buildEasyPromoteUrl(postId: Int): String = "https://vk.com/ads?act=easy_promote&post_id=$postId"
}
