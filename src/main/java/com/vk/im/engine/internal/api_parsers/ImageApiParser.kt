/*
 * Reads a JSON object of "photo_N" keys into an ImageList. parse fits the images to the object's
 * own size when it carries both a positive width and height, and scales them otherwise. Both
 * public readers walk every key and keep one Image for each key the pattern matches. Scaling takes
 * the key's number as the width and derives the height from the density scale, while fitting
 * clamps to the view size and keeps the view's aspect ratio. A null object always gives an empty
 * list.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import org.json.JSONObject
import java.util.regex.Pattern

object ImageApiParser {
    /**
     * Keys look like "photo_604" or "photo_604_orig"; group 1 is the pixel size, group 2 the
     * optional suffix.
     */
    private val PHOTO_PATTERN = Pattern.compile("photo_(\\d+)(_orig)?")

    fun parse(json: JSONObject?): ImageList {
        if (json == null) {
            return ImageList()
        }
        val width = json.optInt("width", 0)
        val height = json.optInt("height", 0)
        // Both dimensions must be positive to fit into a view; otherwise the sizes are read with
        // scale 1.
        return if (width > 0 && height > 0) {
            parseWithSize(json, width, height)
        } else {
            parseWithScale(json, 1.0f)
        }
    }

    fun parseWithScale(json: JSONObject?, displayDensityScale: Float): ImageList {
        if (json == null) {
            return ImageList()
        }
        val res = ArrayList<Image>()
        // Keys that don't match the photo pattern yield null and are skipped.
        for (key in json.keys().asSequence()) {
            val image = parseImageScaled(json, key, displayDensityScale)
            if (image != null) {
                res.add(image)
            }
        }

        return ImageList(res)
    }

    fun parseWithSize(json: JSONObject?, viewWidth: Int, viewHeight: Int): ImageList {
        if (json == null) {
            return ImageList()
        }
        val res = ArrayList<Image>()
        for (key in json.keys().asSequence()) {
            // Each image gets the view's size capped by its key's number, so all images in the
            // list share one aspect ratio.
            val image = parseImageFitted(json, key, viewWidth, viewHeight)
            if (image != null) {
                res.add(image)
            }
        }

        return ImageList(res)
    }

    private fun parseImageScaled(json: JSONObject, key: String, displayDensityScale: Float): Image? {
        val m = PHOTO_PATTERN.matcher(key)
        // matches() needs the whole key to fit, so keys such as "photo_604_big" or "width" are
        // skipped; this pattern always has two groups.
        if (m.matches() && m.groupCount() == 2) {
            // The numeric key suffix is the width; height is width divided by the scale, e.g. 604
            // at scale 2.0 gives 302.
            val width = Integer.parseInt(m.group(1))
            val url = json.getString(key)
            // At scale 1.0, which parse uses, the height equals the width, so every image is
            // treated as square.
            val height = Math.round(width / displayDensityScale)
            return Image(width, height, url)
        }
        return null
    }

    private fun parseImageFitted(json: JSONObject, key: String, viewWidth: Int, viewHeight: Int): Image? {
        // With viewWidth 400 and viewHeight 200 the ratio is 2.0, so key "photo_604" gives width
        // 400 and height 200.
        val viewRatio = viewWidth.toFloat() / viewHeight
        val m = PHOTO_PATTERN.matcher(key)
        if (m.matches() && m.groupCount() == 2) {
            val maxSize = Integer.parseInt(m.group(1))
            val url = json.getString(key)
            val width: Int
            val height: Int
            if (viewWidth >= viewHeight) {
                width = Math.min(maxSize, viewWidth)
                // Height comes from the clamped width, so it keeps the view aspect ratio.
                height = Math.round(width / viewRatio)
            } else {
                // Portrait views clamp the height instead: a 200x400 view has ratio 0.5, so
                // "photo_130" gives height 130 and width 65.
                height = Math.min(maxSize, viewHeight)
                width = Math.round(height * viewRatio)
            }
            return Image(width, height, url)
        }
        return null
    }
}
