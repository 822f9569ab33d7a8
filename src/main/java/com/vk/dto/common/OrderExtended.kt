/*
 * Wraps one order's JSON object and derives every field from it when the object is built. Only the
 * JSON is written to a Parcel, as a string; createFromParcel parses that string and runs the
 * constructor again, so the fields come out the same on both sides. The preview goods are parsed
 * through Good's JSON constructor.
 */
package com.vk.dto.common

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * An order placed in a shop: its number, status, price, the delivery it goes by and a preview of
 * its goods. Kept as its JSON, so it passes through a Parcel whole.
 */
class OrderExtended(private val json: JSONObject) : Parcelable {
    @JvmField val id: Int = json.optInt("id")
    @JvmField val groupId: Int = json.optInt("group_id")
    /** The owner of the order's goods: the shop's community. */
    @JvmField val ownerId: Int = -groupId
    @JvmField val date: Long = json.optLong("date")
    /**
     * The status is the enum entry at the server's number, so 4 gives COMPLETED; a missing key
     * reads as -1, and any number out of range gives null, so the order of the entries carries
     * meaning.
     */
    @JvmField val status: Status? = Status.values().getOrNull(json.optInt("status", -1))
    /** The number the shop gives the order. */
    @JvmField val number: String? = json.optString("display_order_id", null) ?: json.optInt("id").toString()
    /**
     * An amount string such as "150000" becomes 150000; an absent or non-numeric amount gives 0.
     */
    @JvmField val price: Long = json.optJSONObject("total_price")?.optString("amount")?.toLongOrNull() ?: 0
    @JvmField val currency: String? = json.optJSONObject("total_price")?.optJSONObject("currency")?.optString("name", null)
    @JvmField val totalPriceText: String? = json.optJSONObject("total_price")?.optString("text", null)
    @JvmField val address: String? = json.optString("address", null)
    @JvmField val phone: String? = json.optString("phone", null)
    @JvmField val shipping: String? = json.optString("shipping", null)
    @JvmField val group: Group? = json.optJSONObject("group")?.let { Group(it.optInt("id"), it.optString("name", null)) }
    @JvmField val itemsCount: Int = json.optInt("items_count")
    /** A preview of the order's goods (all its goods come from market.getOrderItems). */
    @JvmField val items: List<Good> = json.optJSONArray("items")?.let { items ->
        (0 until items.length()).map { Good(items.getJSONObject(it), null) }
    } ?: emptyList()


    /** The shop's community as the order names it. */
    class Group(val id: Int, val name: String?)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(json.toString())
    }

    companion object CREATOR : Parcelable.Creator<OrderExtended> {
        /**
         * A parcel written by writeToParcel always holds a string here, so the non-null assertion
         * holds for it.
         */
        override fun createFromParcel(source: Parcel) = OrderExtended(JSONObject(source.readString()!!))

        override fun newArray(size: Int) = arrayOfNulls<OrderExtended>(size)

        /** The state of an order, in the server's numbering. */
        enum class Status { NEW, COORDINATING, ASSEMBLING, DELIVERING, COMPLETED, CANCELLED, RETURNED }
    }
}
