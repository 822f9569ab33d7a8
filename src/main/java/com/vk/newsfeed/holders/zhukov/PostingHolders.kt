/*
 * Lets the composer drive any attachment preview's upload state the same way, whatever its kind;
 * the photo, video and document preview holders implement it over a shared upload overlay.
 */
package com.vk.newsfeed.holders.zhukov

/**
 * A preview of an attachment in the composer while it uploads: its progress ring, the status icon
 * (failed) and the upload it follows.
 */
interface PostingHolders {
    /** The id of the upload the preview follows; 0 for an attachment that is not uploading. */
    fun getUploadId(): Int = 0

    fun setProgressVisible(visible: Boolean)

    fun setStatusIconVisible(visible: Boolean)

    fun setUploadProgress(current: Int, max: Int)
}
