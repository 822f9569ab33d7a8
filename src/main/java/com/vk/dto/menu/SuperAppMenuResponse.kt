/*
 * Holds the menu's services list, either parsed from a JSON answer or read back from a Serializer
 * stream, and lays a fresh answer over a cached one. The stream carries two lists in a fixed
 * order: the main apps, then the "more" apps. CREATOR reads them back in that same order. merge
 * chooses each of the two lists on its own, taking whichever response has it non-empty.
 */
package com.vk.dto.menu

import com.vk.core.serialize.Serializer
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.common.data.VkAppsList
import org.json.JSONObject

/** The answer of superApp.get: the services row of the new-design menu. */
class SuperAppMenuResponse(val services: VkAppsList) : Serializer.StreamParcelableAdapter() {

    /**
     * A missing "services" object becomes an empty JSONObject, so VkAppsList is always given an
     * object to parse.
     */
    constructor(json: JSONObject) : this(VkAppsList(json.optJSONObject("services") ?: JSONObject()))

    override fun serializeTo(s: Serializer) {
        // The order here is the stream format: CREATOR reads the main list first and the more list
        // second, so swapping either side breaks reading.
        s.writeStreamParcelableList(services.apps)
        s.writeStreamParcelableList(services.more.apps)
    }

    override fun equals(other: Any?) = other is SuperAppMenuResponse && services == other.services

    override fun hashCode() = services.hashCode()

    companion object {
        /** A refresh answer laid over the cached one: a part the refresh holds replaces the cached part. */
        @JvmStatic
        fun merge(old: SuperAppMenuResponse, new: SuperAppMenuResponse): SuperAppMenuResponse {
            // Example: the new answer has no apps but a non-empty more list, and the old one has
            // three apps; the result keeps the old three apps and the new more list.
            val apps = if (new.services.apps.isNotEmpty()) new.services.apps else old.services.apps
            val more = if (!new.services.more.isEmpty()) new.services.more else old.services.more
            return SuperAppMenuResponse(VkAppsList(apps, more))
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<SuperAppMenuResponse>() {
            override fun createFromSerializer(s: Serializer): SuperAppMenuResponse {
                val loader = ApiApplication::class.java.classLoader
                // orEmpty turns a null list into an empty one, so the rebuilt response holds empty
                // lists rather than nulls.
                val apps = s.readArrayList<ApiApplication>(loader).orEmpty()
                val more = s.readArrayList<ApiApplication>(loader).orEmpty()
                return SuperAppMenuResponse(VkAppsList(apps, VkAppsList.More(more)))
            }

            override fun newArray(size: Int) = arrayOfNulls<SuperAppMenuResponse>(size)
        }
    }
}
