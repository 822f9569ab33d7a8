/*
 * Builds an ImageList from an array of image JSON objects, treating a null array as empty.
 * createImage validates each image's url and size, returns null for types in skipTypes, and fills
 * a missing width or height from sizesByName or defaultSize. parseImage rethrows JSON errors as
 * VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ImageSizesParser {
    private data class Size(val width: Int, val height: Int)

    /**
     * Fallback dimensions per size type, used only when the JSON width or height is not positive.
     */
    private val sizesByName = mapOf(
            "s" to Size(75, 75),
            "m" to Size(130, 130),
            "x" to Size(604, 604),
            "y" to Size(807, 807),
            "z" to Size(1080, 1024),
            "w" to Size(2560, 2048),
            "o" to Size(130, 130),
            "p" to Size(200, 200),
            "q" to Size(320, 320),
            "r" to Size(510, 510))
    /**
     * Used for types absent from the table; for example, an unknown type with width 0 becomes
     * 1024x1024.
     */
    private val defaultSize = Size(1024, 1024)

    @Throws(VKApiException::class)
    fun parseImages(array: JSONArray?, skipTypes: Set<String> = setOf("o", "p", "q", "r")): ImageList {
        val list: List<Image> = if (array != null) {
            ArrayList<Image>(array.length()).apply {
                (0 until array.length()).forEach { index ->
                    parseImage(array.getJSONObject(index), skipTypes)?.let {
                        add(it)
                    }
                }
            }
        } else {
            ArrayList()
        }
        return ImageList(list)
    }

    @Throws(VKApiException::class)
    fun parseImage(json: JSONObject, skipTypes: Set<String>) = try {
        createImage(json, skipTypes)
    } catch (e: JSONException) {
        throw VKApiIllegalResponseException(e)
    }

    private fun createImage(json: JSONObject, skipTypes: Set<String>): Image? {
        // Takes "url", then "src", and finally an empty string, which the blank check below
        // rejects.
        val url = json.optString("url", null) ?: json.optString("src", null) ?: ""
        val type = json.optString("type", "")
        var width = json.optInt("width", 0)
        var height = json.optInt("height", 0)
        when {
            // Branches run in order, so a blank url throws even for a type listed in skipTypes.
            url.isBlank() -> throw VKApiIllegalResponseException("Expect non-blank image's url: $json")
            type.isBlank() && (width <= 0 || height <= 0) -> throw VKApiIllegalResponseException("Incorrect image size: $json")
            skipTypes.contains(type) -> return null
            // For example, type "x" with width 0 becomes 604x604; a positive width with height 0
            // still has both replaced.
            width <= 0 || height <= 0 -> {
                val size = sizesByName[type] ?: defaultSize
                width = size.width
                height = size.height
            }
        }
        return Image(width, height, url)
    }
}
