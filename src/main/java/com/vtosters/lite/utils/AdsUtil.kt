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

    /** Runs a card's button [action]: opens its address; the post's [interact] was told of the tap. */
    @JvmStatic
    fun handleButtonAction(context: Context, action: com.vk.dto.common.ButtonAction, interact: com.vtosters.lite.data.PostInteract?) {
        val url = action.url ?: return
        LinksBridgeHolder.get().openUrl(context, Uri.parse(url), action.target != "external")
    }

    /** The page where the owner of the post [postId] promotes it and follows the promotion. */
    @JvmStatic
    fun buildEasyPromoteUrl(postId: Int): String = "https://vk.com/ads?act=easy_promote&post_id=$postId"
}
