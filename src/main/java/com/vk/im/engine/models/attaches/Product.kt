package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

/**
 * A product that a link's snippet shows: its prices (in hundredths of the currency), its orders,
 * the shop it comes from and its rating (0: none).
 */
data class Product(
    val price: Long = 0L,
    val oldPrice: Long = 0L,
    val currency: String = "",
    val ordersCount: Int = 0,
    val merchant: Merchant = Merchant.NONE,
    val rating: Float = 0f
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeLong(price)
        s.writeLong(oldPrice)
        s.writeString(currency)
        s.writeInt(ordersCount)
        s.writeInt(merchant.id)
        s.writeFloat(rating)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Product>() {
            override fun createFromSerializer(s: Serializer) =
                Product(s.readLong(), s.readLong(), s.readString()!!, s.readInt(), Merchant.fromInt(s.readInt()), s.readFloat())
            override fun newArray(size: Int) = arrayOfNulls<Product>(size)
        }
    }
}
