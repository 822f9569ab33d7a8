/*
 * Builds carousel items from a JSON object of type carousel, one CarouselItem for each element
 * whose action is supported. parseCarousel wraps the work so that any exception is logged and
 * yields null. parseCarouselElements checks the type and walks the elements. parseCarouselElement
 * filters by action type and hands the images to ImageSizesParser and the buttons to
 * KeyboardApiParser, passing the same member through.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.core.extensions.getString
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.metrics.eventtracking.VkTracker
import org.json.JSONObject

object CarouselParser {
    /**
     * Any parse failure is reported to the tracker and returns null, so one malformed payload
     * cannot throw into the caller.
     */
    fun parseCarousel(json: JSONObject?, member: Member): List<CarouselItem>? {
        return try {
            parseCarouselElements(json, member)
        } catch (e: Exception) {
            VkTracker.logException(e)
            null
        }
    }

    private fun parseCarouselElements(json: JSONObject?, member: Member): List<CarouselItem>? {
        // Only objects whose type is "carousel", case-insensitive, are parsed; a null json also
        // returns null here, so the later non-null assertion holds.
        if (!"carousel".equals(json?.optString("type"), ignoreCase = true)) return null
        // A carousel without an elements array throws here, and parseCarousel then returns null.
        val elements = json!!.getJSONArray("elements")
        val result: MutableList<CarouselItem> = ArrayList(elements.length())
        for (i in 0 until elements.length()) {
            val element = elements.getJSONObject(i)
            // Elements with an unsupported action are skipped, so the result can be shorter than
            // elements, or even empty.
            val carouselElement = parseCarouselElement(element, member)
            if (carouselElement != null) {
                result.add(carouselElement)
            }
        }
        return result
    }

    /**
     * Returns null for any action type other than open_link or open_photo; an item with no action
     * is still kept.
     */
    private fun parseCarouselElement(item: JSONObject, member: Member): CarouselItem? {
        val action = item.optJSONObject("action")
        // getString throws if an action object has no type; the outer catch turns that into a null
        // carousel.
        val actionType = action?.getString("type")
        if (actionType != null && actionType != "open_link" && actionType != "open_photo") {
            return null
        }
        // Passing null as the fallback keeps a missing link as null instead of an empty string.
        val webLink = action?.optString("link", null)
        // Only open_photo allows opening the photo; open_link and a missing action do not.
        val isPhotoAllowedToOpen = actionType == "open_photo"

        val photo = item.optJSONObject("photo")
        val photoSize = photo?.optJSONArray("sizes")
        // A missing photo or sizes array is passed to ImageSizesParser as null, and the keyboard
        // is read from the element itself for the given member.
        return CarouselItem(
            item.getString("title", ""),
            item.getString("description", ""),
            webLink,
            isPhotoAllowedToOpen,
            ImageSizesParser.parseImages(photoSize),
            KeyboardApiParser.parseKeyboard(item, member)
        )
    }
}
