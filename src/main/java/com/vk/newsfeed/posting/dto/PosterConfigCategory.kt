/*
 * Groups poster backgrounds under a category id and name, built from JSON or restored through
 * Serializer. Categories are equal when their ids are equal, and hashCode follows the id to match.
 */
package com.vk.newsfeed.posting.dto

import com.vk.core.serialize.Serializer
import org.json.JSONObject
import java.util.ArrayList

class PosterConfigCategory(
    val id: String,
    val name: String,
    val backgrounds: List<PosterBackground>
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(id)
        s.writeString(name)
        s.writeStreamParcelableList(backgrounds)
    }

    /**
     * Any other type goes to the default identity equals.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is PosterConfigCategory) {
            id == other.id
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PosterConfigCategory>() {
            // Null strings read back become "", and a null list becomes an empty list.
            override fun createFromSerializer(s: Serializer): PosterConfigCategory {
                val id = s.readString().orEmpty()
                val name = s.readString().orEmpty()
                val backgrounds = s.readStreamParcelableList<PosterBackground>(PosterBackground::class.java.classLoader!!) ?: emptyList()
                return PosterConfigCategory(
                    id = id,
                    name = name,
                    backgrounds = backgrounds
                )
            }

            override fun newArray(i: Int): Array<PosterConfigCategory?> {
                return arrayOfNulls(i)
            }
        }

        /**
         * Backgrounds that PosterBackground.parse rejects are skipped, so the list can be shorter
         * than "bkgs"; a missing array gives an empty list.
         */
        fun parse(json: JSONObject, ref: String?): PosterConfigCategory {
            val backgrounds = ArrayList<PosterBackground>()
            val bkgs = json.optJSONArray("bkgs")
            if (bkgs != null) {
                val length = bkgs.length()
                for (i in 0 until length) {
                    // getJSONObject throws JSONException if an element is not an object, and that
                    // ends the whole parse.
                    val jsonObject = bkgs.getJSONObject(i)
                    val background = PosterBackground.parse(jsonObject, ref)
                    if (background != null) {
                        backgrounds.add(background)
                    }
                }
            }
            // A missing "id" or "name" becomes "".
            val id = json.optString("id")
            val name = json.optString("name")
            return PosterConfigCategory(
                id = id,
                name = name,
                backgrounds = backgrounds
            )
        }
    }
}
