/*
 * Holds a snapshot of a forwarded or replied-to message embedded in another message, and since it
 * keeps its own nested list, such chains form a tree. Instances come from a Msg, from another
 * NestedMsg, or back from a Serializer through CREATOR. serializeTo and readFrom must handle the
 * fields in exactly the same order, because the stream carries no field names. Copies get a new
 * Member and new attach and nested list objects holding the same elements, but share the keyboard
 * and carousel items.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.WithExpired
import com.vk.im.engine.models.WithLocalId
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotKeyboard

class NestedMsg : Serializer.StreamParcelableAdapter, WithUserContent, WithLocalId, WithExpired {
    /**
     * see [Type]
     */
    var type = Type.FWD
    override var localId = 0
    var vkId = 0
    override var from = Member()
    override var title = ""
    override var body = ""
    override var attachList: List<Attach> = ArrayList<Attach>()
    override var nestedList: List<NestedMsg> = ArrayList<NestedMsg>()
    override var time = 0L
    override var keyboard: BotKeyboard? = null
    override var carouselItems: List<CarouselItem>? = null
    var expired: Boolean = false

    constructor()

    private constructor(s: Serializer) {
        readFrom(s)
    }

    /**
     * Title, body, attachments, nested list, keyboard and carousel are taken only when msg
     * implements WithUserContent; otherwise they keep their empty defaults, while ids, sender,
     * time and expired status always come from msg.
     */
    constructor(msg: Msg, type: Type) {
        this.type = type
        this.localId = msg.localId
        this.vkId = msg.vkId
        this.from = Member(msg.from)
        this.time = msg.time
        if (msg is WithUserContent) {
            this.title = msg.title
            this.body = msg.body
            this.attachList = ArrayList(msg.attachList)
            this.nestedList = ArrayList(msg.nestedList)
            this.keyboard = msg.keyboard
            this.carouselItems = msg.carouselItems
        }
        expired = msg.isExpired
    }

    constructor(msg: NestedMsg) {
        copyFrom(msg)
    }

    private fun readFrom(s: Serializer) {
        // An id other than 1 or 2 makes fromId throw IllegalArgumentException, which aborts the
        // whole read.
        type = Type.fromId(s.readInt())
        localId = s.readInt()
        vkId = s.readInt()
        // The !! calls make a null member, title, body, attach list or nested list fail the read
        // with an exception, whereas keyboard and carousel items may stay null.
        from = s.readStreamParcelable<Member>(Member::class.java.classLoader)!!
        time = s.readLong()
        title = s.readString()!!
        body = s.readString()!!
        attachList = s.readArrayList(Attach::class.java.classLoader)!!
        nestedList = s.readArrayList(NestedMsg::class.java.classLoader)!!
        keyboard = s.readStreamParcelable<BotKeyboard>(BotKeyboard::class.java.classLoader)
        carouselItems = s.readArrayList(CarouselItem::class.java.classLoader)
        expired = s.readBoolean()
    }

    /**
     * Type is written as its numeric id so Type.fromId can map it back, and the write order must
     * match readFrom.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(type.id)
        s.writeInt(localId)
        s.writeInt(vkId)
        s.writeStreamParcelable(from)
        s.writeLong(time)
        s.writeString(title)
        s.writeString(body)
        s.writeStreamParcelableList(attachList)
        s.writeStreamParcelableList(nestedList)
        s.writeStreamParcelable(keyboard)
        s.writeStreamParcelableList(carouselItems)
        s.writeBoolean(expired)
    }

    /**
     * Unlike the Msg-based constructor, this copies every field unconditionally, including title
     * and body.
     */
    fun copyFrom(msg: NestedMsg) {
        type = msg.type
        localId = msg.localId
        vkId = msg.vkId
        from = Member(msg.from)
        time = msg.time
        title = msg.title
        body = msg.body
        attachList = ArrayList(msg.attachList)
        nestedList = ArrayList(msg.nestedList)
        keyboard = msg.keyboard
        carouselItems = msg.carouselItems
        expired = msg.expired
    }

    fun copy() = NestedMsg(this)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NestedMsg) return false

        if (type != other.type) return false
        if (localId != other.localId) return false
        if (vkId != other.vkId) return false
        if (from != other.from) return false
        if (title != other.title) return false
        if (body != other.body) return false
        if (attachList != other.attachList) return false
        if (nestedList != other.nestedList) return false
        if (time != other.time) return false
        if (keyboard != other.keyboard) return false
        if (carouselItems != other.carouselItems) return false
        if (expired != other.expired) return false

        return true
    }

    /**
     * Mixes the same fields that equals compares, so equal objects hash alike, and a null keyboard
     * or carousel list adds 0.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + localId.hashCode()
        result = 31 * result + vkId.hashCode()
        result = 31 * result + from.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + body.hashCode()
        result = 31 * result + attachList.hashCode()
        result = 31 * result + nestedList.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + (keyboard?.hashCode() ?: 0)
        result = 31 * result + (carouselItems?.hashCode() ?: 0)
        result = 31 * result + expired.hashCode()
        return result
    }

    /**
     * Title, body, keyboard, carousel items and expired are left out of this text.
     */
    override fun toString(): String {
        return "NestedMsg(type=$type, localId=$localId, vkId=$vkId, from=$from, attachList=$attachList, nestedList=$nestedList, time=$time)"
    }

    enum class Type(val id: Int){
        FWD(1),
        REPLY(2);

        companion object {
            /**
             * Cached once so lookups avoid the new array that each values() call returns.
             */
            private val VALUES = values()

            /**
             * Scans the cached array linearly, so fromId(2) returns REPLY and fromId(3) throws.
             */
            fun fromId(id: Int) = VALUES.firstOrNull {
                it.id == id
            } ?: throw IllegalArgumentException("Unknown id=$id")
        }
    }

    companion object {
        @JvmField val CREATOR = object : Serializer.Creator<NestedMsg>() {
            override fun createFromSerializer(s: Serializer) = NestedMsg(s)
            override fun newArray(size: Int) = Array<NestedMsg?>(size, { null })
        }
    }
}
