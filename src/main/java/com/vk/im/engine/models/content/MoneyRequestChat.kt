/*
 * Chat variant of a money request that adds transferred, total and held sums, a count, a list of
 * active members and whether the current user has sent transfers. isTotalZero and hasTransferred
 * are computed once from totalAmount and transferredAmount when the object is constructed.
 * serializeTo writes the fields in a fixed order and CREATOR reads them back in that same order,
 * so the two must change together.
 */
package com.vk.im.engine.models.content

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

/**
 * hasTransfersFromMySelf is the only constructor parameter without a default, so every caller must
 * pass it explicitly.
 */
data class MoneyRequestChat(
    override val id: Int = 0,
    override val ownerId: Int = 0,
    override val toId: Int = 0,
    override val isProcessed: Boolean = false,
    override val initUrl: String = "",
    override val amount: MoneyRequest.Amount = MoneyRequest.Amount(),
    val transferredAmount: MoneyRequest.Amount = MoneyRequest.Amount(),
    val totalAmount: MoneyRequest.Amount = MoneyRequest.Amount(),
    val heldAmount: MoneyRequest.Amount = MoneyRequest.Amount(),
    val count: Int = 0,
    val active: List<Member> = emptyList(),
    val hasTransfersFromMySelf: Boolean
) : MoneyRequest {

    /**
     * Evaluated at construction; because data-class copy calls the constructor, copies recompute
     * it. For example, a totalAmount.value of 0 gives true and 150 gives false.
     */
    override val isTotalZero: Boolean = totalAmount.value == 0L
    /**
     * This is a strictly positive check, so a zero or negative transferred value yields false.
     */
    val hasTransferred: Boolean = transferredAmount.value > 0L

    override fun serializeTo(dest: Serializer) {
        dest.writeInt(id)
        dest.writeInt(ownerId)
        dest.writeInt(toId)
        dest.writeBoolean(isProcessed)
        dest.writeString(initUrl)
        // Each Amount is nested through its own serializeTo and is read back with the Amount class
        // loader.
        dest.writeStreamParcelable(amount)
        dest.writeStreamParcelable(transferredAmount)
        dest.writeStreamParcelable(totalAmount)
        dest.writeStreamParcelable(heldAmount)
        dest.writeInt(count)
        // The member list comes just before the final boolean; on read it is restored as an
        // ArrayList, and a null result fails the !! with NullPointerException.
        dest.writeList(active)
        dest.writeBoolean(hasTransfersFromMySelf)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MoneyRequestChat>() {
            override fun createFromSerializer(src: Serializer) = MoneyRequestChat(
                id = src.readInt(),
                ownerId = src.readInt(),
                toId = src.readInt(),
                isProcessed = src.readBoolean(),
                initUrl = src.readString()!!,
                amount = src.readStreamParcelable<MoneyRequest.Amount>(MoneyRequest.Amount::class.java.classLoader)!!,
                transferredAmount = src.readStreamParcelable<MoneyRequest.Amount>(MoneyRequest.Amount::class.java.classLoader)!!,
                totalAmount = src.readStreamParcelable<MoneyRequest.Amount>(MoneyRequest.Amount::class.java.classLoader)!!,
                heldAmount = src.readStreamParcelable<MoneyRequest.Amount>(MoneyRequest.Amount::class.java.classLoader)!!,
                count = src.readInt(),
                active = src.readArrayList<Member>(Member::class.java.classLoader)!!,
                hasTransfersFromMySelf = src.readBoolean()
            )

            override fun newArray(size: Int) = arrayOfNulls<MoneyRequestChat?>(size)
        }
    }
}
