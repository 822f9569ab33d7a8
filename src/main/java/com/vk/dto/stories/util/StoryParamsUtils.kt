/*
 * Merges a story's parameters and the common upload parameters with the analytics value, and
 * passes each pair to a callback.
 */
package com.vk.dto.stories.util

import com.vk.dto.stories.model.CommonUploadParams
import com.vk.dto.stories.model.StoryUploadParams

/** The request parameters of a story upload, from its story and common upload params. */
object StoryParamsUtils {

    /**
     * Hands each parameter to [action] by name: the story's own, then the common ones, then the
     * analytics ("analytics"); [includeEmpty] also hands on those with an empty value.
     */
    @JvmStatic
    fun forEachParam(story: StoryUploadParams?, common: CommonUploadParams?, analytics: String?, includeEmpty: Boolean,
                     action: (String, Any?) -> Unit) {
        // When both maps hold a key, the common value wins, since map plus keeps the right-hand
        // entry.
        val all = (story?.params.orEmpty() + common?.params.orEmpty()).toMutableMap<String, String?>()
        // Put in even when null, replacing any analytics key from either map; a null or empty
        // value reaches action only when includeEmpty is true.
        all["analytics"] = analytics
        for ((key, value) in all) {
            if (includeEmpty || !value.isNullOrEmpty()) action(key, value)
        }
    }
}
