/*
 * Gathers the ways to open things from a list: links through LinkProcessor or the links bridge, a
 * post at one of its comments, a video, and stories. Most of these take a referrer or parameters
 * that tell where the tap came from. Each passes on only what the screen or bridge it opens takes.
 */
package com.vk.common.links

import android.content.Context
import com.vk.bridges.LinksBridgeHolder
import com.vk.bridges.PostsBridge
import com.vk.bridges.VideoBridge
import com.vk.core.util.toActivity
import com.vk.dto.common.VideoFile
import com.vtosters.lite.R

object LinkUtils {

    /** Opens a link (as [LinkProcessor] does); [referrer] and [params] are the list's, for its stats. */
    @JvmStatic
    fun openLink(context: Context, url: String?, referrer: String?, params: Any?) {
        LinkProcessor.openLink(context, url)
    }

    /**
     * Opens a link as [openLink] does; [target] ("internal", "external" ...), [extras] and
     * [options] (the list and post it came from) are for the opener's statistics.
     */
    @JvmStatic
    fun openLink(context: Context, url: String?, target: String?, extras: Any?, options: LinkProcessor.Options?) {
        if (url.isNullOrEmpty()) return
        // Only the target "external" lets the bridge open the link outside the app; a null or any
        // other target asks for the app.
        LinksBridgeHolder.get().openUrl(context, android.net.Uri.parse(url), target != "external")
    }

    /** The actions of a long-pressed link: open it, or copy its address. */
    @JvmStatic
    fun showLinkActions(context: Context, url: String?, onOpen: () -> Unit) {
        if (url.isNullOrEmpty()) return
        androidx.appcompat.app.AlertDialog.Builder(context)
            .setTitle(url)
            .setItems(arrayOf(context.getString(R.string.link_open), context.getString(R.string.copy_link))) { _, which ->
                if (which == 0) {
                    onOpen()
                } else {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                    // The address is both the clip's label and its text.
                    clipboard.setPrimaryClip(android.content.ClipData.newPlainText(url, url))
                }
            }
            .show()
    }
}

/** Opens [url] through the links bridge: in the app when [forceInApp], else as the bridge decides; [ref] is the place it is opened from. */
fun openUrl(context: Context, url: String?, params: Any?, ref: String? = null, forceInApp: Boolean = false) {
    if (url.isNullOrEmpty()) return
    com.vk.bridges.LinksBridgeHolder.get().openUrl(context, android.net.Uri.parse(url), forceInApp)
}

/** Opens the page of the post [postKey] ("ownerId_postId") at its comment [replyId]. */
fun openReply(context: Context, postKey: String, replyId: String, ref: String?) {
    // E.g. "-12_345" gives owner -12 and post 345; a key without two numeric parts opens nothing.
    val ids = postKey.split('_')
    val ownerId = ids.getOrNull(0)?.toIntOrNull() ?: return
    val postId = ids.getOrNull(1)?.toIntOrNull() ?: return
    // A replyId that is not a number is passed as 0.
    PostsBridge.PostNavigator(ownerId, postId).setRef(ref).scrollToComment(replyId.toIntOrNull() ?: 0).open(context)
}

/**
 * Opens the discussion [topicId] of the group [groupId] from comment [offset]; the discussion
 * screens are no part of this tree, so nothing opens.
 */
fun openTopic(context: Context, groupId: Int, topicId: Int, offset: Int, ref: String?) {}

/**
 * Hands the video and its referrer to the video bridge.
 */
fun openVideo(context: Context, video: VideoFile, ref: String?) {
    VideoBridge.get().openVideo(context, video, ref)
}

/** Opens the stories of [narrative] from [source] in the stories viewer. */
fun openNarrative(context: Context, narrative: com.vk.dto.narratives.Narrative, source: com.vk.stories.StoriesController.SourceType) = context.openNarrativeViewer(narrative, source)

/** Opens the stories of [narrative] in the stories viewer over the activity of this context (none without one). */
fun Context.openNarrativeViewer(narrative: com.vk.dto.narratives.Narrative, source: com.vk.stories.StoriesController.SourceType) {
    val activity = toActivity() ?: return
    // The narrative is wrapped as the only stories container, and the viewer starts at the id
    // derived for that narrative.
    com.vk.stories.StoryViewDialog(activity, arrayListOf<com.vk.dto.stories.model.StoriesContainer>(com.vk.dto.stories.model.SimpleStoriesContainer(narrative)),
        com.vk.dto.stories.util.StoriesContainerExt.uniqueIdForNarrative(narrative.id), null, source, null).show()
}
