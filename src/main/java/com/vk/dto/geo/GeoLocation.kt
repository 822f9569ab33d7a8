/*
 * parse reads a place from places.search JSON, and Serializer writes it and reads it back field by
 * field. Being a data class, its equality and copy cover all nine constructor fields; imageUrl and
 * count only rename photo and checkins.
 */
package com.vk.dto.geo

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * A place on the map: a point with its title and address, and for a place the server knows (its
 * id above 0) the photo, country and distance from where it was searched. Negative ids stand for
 * the device's own position.
 */
data class GeoLocation(
    val id: Int = 0,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val title: String? = null,
    val address: String? = null,
    val photo: String? = null,
    val countryId: Int = 0,
    val distance: Int = 0,
    val checkins: Int = 0
) : Serializer.StreamParcelableAdapter() {

    /** The place's picture (its community's photo). */
    val imageUrl: String? get() = photo

    /** How many times people checked in there. */
    val count: Int get() = checkins

    /**
     * CREATOR reads in this same order: id, latitude, longitude, title, address, photo, country,
     * distance, checkins. Change both together or the fields shift.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeDouble(latitude)
        s.writeDouble(longitude)
        s.writeString(title)
        s.writeString(address)
        s.writeString(photo)
        s.writeInt(countryId)
        s.writeInt(distance)
        s.writeInt(checkins)
    }

    /**
     * In parse, a missing latitude or longitude reads as NaN from optDouble, a missing title or
     * address as an empty string, and an empty group_photo as null.
     */
    companion object {
        /** A place of places.search. */
        @JvmStatic
        fun parse(json: JSONObject) = GeoLocation(
            id = json.optInt("id"),
            latitude = json.optDouble("latitude"),
            longitude = json.optDouble("longitude"),
            title = json.optString("title"),
            address = json.optString("address"),
            photo = json.optString("group_photo").takeIf { it.isNotEmpty() },
            countryId = json.optInt("country"),
            distance = json.optInt("distance"),
            checkins = json.optInt("checkins")
        )

        @JvmField
        val CREATOR = object : Serializer.Creator<GeoLocation>() {
            // The positional arguments follow the constructor order, which is the order
            // serializeTo writes.
            override fun createFromSerializer(s: Serializer) = GeoLocation(
                s.readInt(), s.readDouble(), s.readDouble(), s.readString(), s.readString(), s.readString(), s.readInt(), s.readInt(), s.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<GeoLocation>(size)
        }
    }
}
