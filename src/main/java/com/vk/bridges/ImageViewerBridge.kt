/*
 * Defines the entry point for opening photos and keeps the current bridge in a replaceable static
 * field. The Photo overload turns its context into an activity and its photos into PhotoAttachment
 * objects, then calls the Attachment overload. An implementation therefore writes only that one
 * method and gets both.
 */
package com.vk.bridges

import android.app.Activity
import android.content.Context
import com.vk.core.util.toActivity
import com.vk.dto.common.Attachment
import com.vk.dto.photo.Photo
import com.vtosters.lite.attachments.PhotoAttachment

/**
 * Opens the photo viewer. The viewer's screens are not in this tree: the bridge the app starts with
 * opens none (a tap on a photo shows nothing more) until one is set.
 */
interface ImageViewerBridge {

    /** Shows [photos] from [position]; null when no viewer opened. */
    fun show(position: Int, photos: List<Attachment>, activity: Activity, callback: ImageViewer.ViewerCallback): ImageViewer.ImageViewerSession<*>?

    /** Shows [photos] from [position] over the activity of [context]. */
    fun show(position: Int, photos: List<Photo>, context: Context, callback: ImageViewer.ViewerCallback): ImageViewer.ImageViewerSession<*>? {
        // A context with no activity behind it, such as the application context, returns null here
        // and opens no viewer.
        val activity = context.toActivity() ?: return null
        return show(position, photos.map { PhotoAttachment(it) }, activity, callback)
    }

    companion object {
        /**
         * Can be replaced at run time; until then show returns null for every call.
         */
        @JvmStatic
        var instance: ImageViewerBridge = object : ImageViewerBridge {
            override fun show(position: Int, photos: List<Attachment>, activity: Activity, callback: ImageViewer.ViewerCallback): ImageViewer.ImageViewerSession<*>? = null
        }

        /**
         * Reads the field on each call, so callers see a bridge that was set later.
         */
        @JvmStatic
        fun get(): ImageViewerBridge = instance
    }
}
