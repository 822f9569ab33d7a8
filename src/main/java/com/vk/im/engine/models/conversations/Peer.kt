/*
 * Identifies a conversation peer by a dialog id, a PeerType and a numeric id, and streams itself
 * through Serializer as three ints. The two secondary constructors derive the missing values
 * through ImDialogsUtils. The primary constructor and CREATOR take all three as given, so nothing
 * checks that they agree. Equality and hashing use all three fields.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * Peer(x) with one positional Int picks the single-argument secondary constructor, because Kotlin
 * prefers a candidate that needs no default values, so type and id are derived there. Peer() with
 * no arguments fills all three defaults here.
 */
class Peer(
    val dialogId: Int = 0,
    val type: PeerType = PeerType.UNKNOWN,
    val id: Int = 0
) : Serializer.StreamParcelableAdapter() {

    /**
     * Создание Peer из только dialog-id
     */
    constructor(dialogId: Int) :
            this(
                dialogId,
                type = ImDialogsUtils.getPeerTypeByDialogId(dialogId),
                id = ImDialogsUtils.dialogIdToPeerId(dialogId)
            )

    /**
     * Создание Peer из типа Peer и vk_id поля,
     * peerIdToDialogId конвертирует поле vk_id -> dialog_id
     */
    constructor(type: PeerType, id: Int) :
            this(ImDialogsUtils.peerIdToDialogId(id, type), type, id)

    /**
     * Field order here must match the read order in CREATOR. The type travels as its getTypeAsInt
     * code and is mapped back with PeerType.fromTypeAsInt.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(dialogId)
        s.writeInt(type.getTypeAsInt())
        s.writeInt(id)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is Peer
                && dialogId == other.dialogId
                && type == other.type
                && id == other.id
    }

    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + type.hashCode()
        result = 31 * result + id
        return result
    }

    override fun toString(): String {
        return "Peer(dialogId=$dialogId, type=$type, id=$id)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Peer>() {
            override fun createFromSerializer(s: Serializer): Peer {
                return Peer(
                    dialogId = s.readInt(),
                    type = PeerType.fromTypeAsInt(s.readInt()),
                    id = s.readInt()
                )
            }

            override fun newArray(size: Int): Array<Peer?> {
                return arrayOfNulls(size)
            }
        }
    }

}
