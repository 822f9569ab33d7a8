/*
 * Defines the shared contract for money-request message content: id, owner, recipient, processed
 * flag, init URL and requested amount. It also supplies a default Parcel bridge that flattens the
 * whole object through Serializer.marshall. Implementations supply serializeTo and isTotalZero,
 * while the ownership and action checks compare ownerId with a member's signed id. Amount is a
 * nested value type serialized as a long followed by two strings.
 */
package com.vk.im.engine.models.content

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

/**
 * Информация о запросе перевода средств
 */
interface MoneyRequest : Serializer.StreamParcelable {

    override fun describeContents(): Int = 0

    /**
     * The object is marshalled by its own serializeTo into one byte array and written as a single
     * blob, so the Parcel output mirrors the Serializer layout exactly.
     */
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = dest.writeByteArray(Serializer.marshall(this))

    val id: Int

    /**
     * ID владельца запроса.
     */
    val ownerId: Int

    /**
     * ID получателя запроса.
     */
    val toId: Int

    /**
     * true - если запрос уже обработан
     */
    val isProcessed: Boolean

    val initUrl: String

    /**
     * Запрашиваемая сумма
     */
    val amount: Amount

    /**
     * true - если общая сумма равна 0
     */
    val isTotalZero: Boolean

    /**
     * true - если участник не владелец запроса и запрос ещё не обработан
     */
    fun isActionAllowed(id: Int, member: Member): Boolean {
        // A member may act only when they are not the owner and the request is still open. For
        // example, ownerId 5 with a member whose signed id is 5 yields false whatever isProcessed
        // is.
        return !isOwner(member) && !isProcessed
    }

    fun isOwner(member: Member): Boolean {
        return ownerId == member.getSignedId()
    }

    data class Amount(
        val value: Long = 0,
        val text: String = "",
        val currency: String = ""
    ) : Serializer.StreamParcelableAdapter() {

        /**
         * The write order is value, text, currency, and it must stay in step with
         * createFromSerializer below.
         */
        override fun serializeTo(dest: Serializer) {
            dest.writeLong(value)
            dest.writeString(text)
            dest.writeString(currency)
        }

        companion object {
            @JvmField
            val CREATOR = object : Serializer.Creator<Amount>() {
                override fun createFromSerializer(src: Serializer): Amount {
                    // Reads back in the same order as serializeTo; a null string read fails the !!
                    // with NullPointerException.
                    return Amount(
                        value = src.readLong(),
                        text = src.readString()!!,
                        currency = src.readString()!!
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<Amount?>(size)
            }
        }
    }
}
