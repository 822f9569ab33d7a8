/*
 * A checkout list header row with view type 4 and an optional id, where equality and hashing use
 * only id and title, so two headers with the same text count as unchanged.
 */
package com.vk.market.orders.adapter

class AdapterHeaderItem(
    override val id: String? = null,
    val title: String?
) : MarketCartCheckoutAdapterItem(4, id) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdapterHeaderItem) return false

        if (id != other.id) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdapterHeaderItem(id=$id, title=$title)"
    }


}
