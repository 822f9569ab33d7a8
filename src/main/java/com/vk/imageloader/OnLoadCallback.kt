/*
 * Implemented by a view's user; GenericVKImageView calls it from its controller listener.
 */
package com.vk.imageloader

/** Told when an image view's load ends: the loaded image's size, or the failure. */
interface OnLoadCallback {

    fun onLoadSuccess(previewWidth: Int, previewHeight: Int)

    fun onLoadFailed()
}
