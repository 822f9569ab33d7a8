package com.vk.fave

import com.vtosters.lite.attachments.LinkAttachment

/** Turns what is shown in the saved items into the attachment it stands for. */
object FaveConverter {

    /** The saved link [url] (its [title] and [image] are not kept). */
    @JvmStatic
    fun fromLink(url: String, @Suppress("UNUSED_PARAMETER") title: String?, @Suppress("UNUSED_PARAMETER") image: Any?): LinkAttachment = LinkAttachment(url)
}
