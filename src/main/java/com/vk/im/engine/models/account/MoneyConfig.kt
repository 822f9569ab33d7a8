/*
 * Holds the money limits and switches, serialized by position in both directions as two ints, a
 * string, five booleans and then a string.
 */
package com.vk.im.engine.models.account

import com.vk.core.serialize.Serializer

/** What the account may do with money in messages (transfers, requests) and within which amounts. */
data class MoneyConfig(
    val minAmount: Int = 0,
    val maxAmount: Int = 0,
    val currency: String = "",
    val paymentTypeEnabled: Boolean = false,
    val p2pEnabled: Boolean = false,
    val clubsP2pEnabled: Boolean = false,
    val requestsP2pEnabled: Boolean = false,
    val walletEnabled: Boolean = false,
    val vkPayEndpoint: String = ""
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeInt(minAmount)
        s.writeInt(maxAmount)
        // currency is written with writeString, and createFromSerializer reads it back in the
        // third position.
        s.writeString(currency)
        s.writeBoolean(paymentTypeEnabled)
        s.writeBoolean(p2pEnabled)
        s.writeBoolean(clubsP2pEnabled)
        s.writeBoolean(requestsP2pEnabled)
        s.writeBoolean(walletEnabled)
        s.writeString(vkPayEndpoint)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MoneyConfig>() {
            // A null string read back becomes "", the same as the defaults, so currency and
            // vkPayEndpoint are never null after deserialization.
            override fun createFromSerializer(s: Serializer) = MoneyConfig(s.readInt(), s.readInt(), s.readString() ?: "",
                s.readBoolean(), s.readBoolean(), s.readBoolean(), s.readBoolean(), s.readBoolean(), s.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<MoneyConfig>(size)
        }
    }
}
