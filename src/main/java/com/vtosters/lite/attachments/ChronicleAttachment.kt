package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment

/**
 * A secret message of the Chronicle app attached to a post: its caption and text, the picture it
 * hides, and the app ([packageName]) that opens the message by its id.
 */
class ChronicleAttachment(
    @JvmField val ownerId: Int,
    @JvmField val messageId: Int,
    @JvmField val packageName: String,
    @JvmField val caption: String?,
    @JvmField val text: String?,
    /** The hidden picture's address; empty when the message has none. */
    @JvmField val srcBig: String
) : Attachment()
