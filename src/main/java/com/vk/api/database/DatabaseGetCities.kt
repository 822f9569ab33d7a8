/*
 * Requests the cities of a country, filtered by an optional query, and maps each item to a City
 * made of its id and title.
 */
package com.vk.api.database

import com.vk.api.base.ApiRequest
import com.vk.dto.common.City
import org.json.JSONObject

/** database.getCities: the cities of the country [countryId] whose names start with [query]. */
class DatabaseGetCities(countryId: Int, query: String?) : ApiRequest<List<City>>("database.getCities") {
    init {
        param("country_id", countryId)
        // A null query leaves q out of the call.
        param("q", query)
    }

    override fun parse(response: JSONObject): List<City> {
        val items = response.getJSONObject("response").getJSONArray("items")
        // getInt throws on an item without an id, while a missing title becomes null.
        return (0 until items.length()).map { items.getJSONObject(it).let { c -> City(c.getInt("id"), c.optString("title", null)) } }
    }
}
