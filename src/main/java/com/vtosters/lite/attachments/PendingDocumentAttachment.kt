package com.vtosters.lite.attachments


/** A document from the device that is uploaded when the post is sent. */
class PendingDocumentAttachment(@JvmField val fileUri: String) : DocumentAttachment(com.vk.api.base.Document(0, 0)) {

    /** The local picture shown until the upload ends (the file itself for an image); its size is the base's width and height. */
    var thumb: String? = fileUri
}
