package com.vk.api.places

import com.vk.api.base.ApiRequest
import com.vk.api.base.VkPaginationList
import com.vk.dto.geo.GeoLocation
import com.vk.profile.utils.AddressesUtils
import org.json.JSONObject

/** places.search: the places around a point (nearest first), those whose title holds [query] when it is given. */
class PlacesSearchGeo(latitude: Double, longitude: Double, query: String?, offset: Int, count: Int) :
    ApiRequest<VkPaginationList<GeoLocation>>("places.search") {

    init {
        param("latitude", latitude.toString())
        param("longitude", longitude.toString())
        if (!query.isNullOrEmpty()) param("q", query)
        param("offset", offset)
        param("count", count)
        param("extended", 1)
    }

    override fun parse(response: JSONObject): VkPaginationList<GeoLocation> {
        val json = response.getJSONObject("response")
        val items = json.getJSONArray("items")
        // With extended, the response names the countries of its places.
        val countries = json.optJSONArray("countries")
        for (i in 0 until (countries?.length() ?: 0)) {
            countries!!.getJSONObject(i).let { AddressesUtils.putCountryName(it.getInt("id"), it.getString("title")) }
        }
        return VkPaginationList((0 until items.length()).map { GeoLocation.parse(items.getJSONObject(it)) }, json.optInt("count"))
    }
}
