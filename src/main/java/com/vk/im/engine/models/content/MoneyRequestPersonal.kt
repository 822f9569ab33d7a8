/*
 * Personal variant of a money request that adds only a transferId to the shared fields. Its
 * serializeTo and CREATOR handle the common fields in the same order as the chat variant, followed
 * by one trailing int for transferId.
 */
package com.vk.im.engine.models.content

import com.vk.core.serialize.Serializer

data class MoneyRequestPersonal(
    override val id: Int = 0,
    override val ownerId: Int = 0,
    override val toId: Int = 0,
    override val isProcessed: Boolean = false,
    override val initUrl: String = "",
    override val amount: MoneyRequest.Amount = MoneyRequest.Amount(),
    val transferId: Int = 0
) : MoneyRequest {

    /**
     * Fixed to false, since this variant carries no total sum to test.
     */
    override val isTotalZero: Boolean = false

    override fun serializeTo(dest: Serializer) {
        dest.writeInt(id)
        dest.writeInt(ownerId)
        dest.writeInt(toId)
        dest.writeBoolean(isProcessed)
        dest.writeString(initUrl)
        dest.writeStreamParcelable(amount)
        // transferId is written last, so createFromSerializer must read it after amount.
        dest.writeInt(transferId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MoneyRequestPersonal>() {
            // Reads the fields in exactly the order serializeTo wrote them; a null string or
            // Amount fails its !! with NullPointerException.
            override fun createFromSerializer(src: Serializer) = MoneyRequestPersonal(
                id = src.readInt(),
                ownerId = src.readInt(),
                toId = src.readInt(),
                isProcessed = src.readBoolean(),
                initUrl = src.readString()!!,
                amount = src.readStreamParcelable<MoneyRequest.Amount>(MoneyRequest.Amount::class.java.classLoader)!!,
                transferId = src.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<MoneyRequestPersonal?>(size)
        }
    }
}
