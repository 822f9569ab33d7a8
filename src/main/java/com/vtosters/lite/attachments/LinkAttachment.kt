/*
 * Holds a link's URL, texts, optional wiki page, ad counter and button, and also where the link is
 * shown. ref and postInteract have private setters and change only together, through setRef.
 */
package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vtosters.lite.data.PostInteract

/** A web link attached to a post. */
class LinkAttachment @JvmOverloads constructor(
    @JvmField val url: String,
    val title: String? = null,
    val description: String? = null,
    /** The wiki page ("ownerId_pageId") shown for the link instead, when the site has one. */
    val previewPage: String? = null
) : Attachment() {

    /** Where a wiki page opened for the link was opened from. */
    var wikiRef: String? = null

    /** The counter of the link's clicks (an ad's), null for plain links. */
    var statistic: com.vk.statistic.Statistic? = null

    /** The link's button (an ad's "open site" ...), when it has one. */
    var button: Button? = null

    /** Where the link is shown, and the interactions of its post that a tap reports to. */
    var ref: String? = null
        private set
    var postInteract: PostInteract? = null
        private set

    /**
     * The JvmName keeps this function apart from the button property's own JVM getter; without it
     * both would be named getButton and clash.
     */
    @JvmName("getButtonOrNull")
    fun getButton(): Button? = button

    /**
     * Replaces both values at once; passing null for either clears it.
     */
    fun setRef(ref: String?, interact: PostInteract?) {
        this.ref = ref
        postInteract = interact
    }

    /**
     * action is private and read only through getAction.
     */
    class Button(val title: String, private val action: String) {
        fun getAction(): String = action
    }
}
