/*
 * Holds a pinned message's sender, text, attachments, forwarded messages, bot keyboard and
 * carousel, and moves it through the stream serializer. Instances are built empty, from a
 * MsgFromUser, from another PinnedMsg, or from a Serializer through CREATOR. The copy paths create
 * new lists that still share their attach and nested elements with the source. copyWithIdOffset
 * deepens that copy and renumbers local ids from a counter the caller supplies. serializeTo and
 * readFields must keep the same field order, since the stream carries no field names.
 */
package com.vk.im.engine.models.messages

import com.vk.dto.polls.Poll
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.content.MoneyRequest

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotKeyboard

class PinnedMsg : Serializer.StreamParcelableAdapter, WithFrom, WithUserContent {
    var vkId = 0
    var cnvMsgId = 0
    override var from = Member.empty()

    override var time = 0L
    override var title = ""
    override var body = ""
    override var attachList: MutableList<Attach> = mutableListOf()
    override var nestedList: MutableList<NestedMsg> = mutableListOf()
    override var keyboard: BotKeyboard? = null
    override var carouselItems: List<CarouselItem>? = null

    /** A money request among the attachments (the pinned bar shows its progress). */
    fun hasMoneyTransfer(): Boolean = hasAttachOfType(AttachMoneyRequest::class.java)

    /**
     * Null when no AttachMoneyRequest is among the attachments; with several, the first one found
     * wins.
     */
    val moneyRequest: MoneyRequest?
        get() = getAttachesOfType(AttachMoneyRequest::class.java).firstOrNull()?.request

    fun hasPoll(): Boolean = hasAttachOfType(AttachPoll::class.java)

    /**
     * Throws NoSuchElementException when there is no AttachPoll, so check hasPoll first.
     */
    val poll: Poll
        get() = getAttachesOfType(AttachPoll::class.java).first().poll

    constructor()

    constructor(user: MsgFromUser) {
        copyFromUserMsg(user)
    }

    constructor(msg: PinnedMsg) {
        copyFromPinned(msg)
    }

    /**
     * Used only by CREATOR to rebuild an instance from a stream.
     */
    private constructor(s: Serializer) {
        readFields(s)
    }

    /**
     * Each call to offset yields one id. Forwarded messages are numbered first, depth-first, then
     * top-level attaches. Example: with one forward holding one attach, plus one top attach, and a
     * counter from 1: forward=1, its attach=2, top attach=3. The numbered attaches and forwards
     * are copies, so the source keeps its ids.
     */
    fun copyWithIdOffset(offset: () -> Int) = copy().also {
        // copy() shares attach objects with the source, so each one is copied before its localId
        // is written; otherwise the source's attaches would be renumbered too.
        it.attachList = it.attachList.mapTo(ArrayList()) { attach -> attach.copy() }
        it.nestedList = it.nestedList.mapTo(ArrayList()) { nested -> nested.copy() }
        // Forwards go first, so their ids come before those of the top-level attaches.
        applyFwdIds(it.nestedList, offset)
        applyAttachIds(it.attachList, offset)
    }

    private fun applyAttachIds(attaches: Collection<Attach>, offset: () -> Int) {
        if (attaches.isEmpty()) return
        for (attach in attaches) {
            attach.localId = offset()
        }
    }

    /**
     * Walks depth-first: each message takes an id, then its own attaches, then its nested
     * forwards. Example from 1: forward F holding attach a and forward G with attach b gives F=1,
     * a=2, G=3, b=4.
     */
    private fun applyFwdIds(nestedMsgs: Collection<NestedMsg>, offset: () -> Int) {
        if (nestedMsgs.isEmpty()) return
        for (nestedMsg in nestedMsgs) {
            nestedMsg.localId = offset()
            // The nested message is already a copy, but its lists still point at the source's
            // children, so they are copied before numbering.
            nestedMsg.attachList = nestedMsg.attachList.map { it.copy() }
            nestedMsg.nestedList = nestedMsg.nestedList.map { it.copy() }

            // apply for inner attaches and their children
            applyAttachIds(nestedMsg.attachList, offset)
            applyFwdIds(nestedMsg.nestedList, offset)
        }
    }

    /**
     * This field order is the stream layout; readFields reads the same sequence, so adding or
     * moving a field means changing both.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(vkId)
        s.writeInt(cnvMsgId)
        s.writeStreamParcelable(from)
        s.writeLong(time)
        s.writeString(title)
        s.writeString(body)
        s.writeStreamParcelableList(attachList)
        s.writeStreamParcelableList(nestedList)
        s.writeStreamParcelable(keyboard)
        s.writeStreamParcelableList(carouselItems)
    }

    private fun readFields(s: Serializer) {
        vkId = s.readInt()
        cnvMsgId = s.readInt()
        // The !! reads throw NullPointerException if the stream holds null for a required field;
        // keyboard and carousel items may stay null.
        from = s.readStreamParcelable(Member::class.java.classLoader)!!
        time = s.readLong()
        title = s.readString()!!
        body = s.readString()!!
        attachList = s.readArrayList(Attach::class.java.classLoader)!!
        nestedList = s.readArrayList(NestedMsg::class.java.classLoader)!!
        keyboard = s.readStreamParcelable(BotKeyboard::class.java.classLoader)
        carouselItems = s.readArrayList(CarouselItem::class.java.classLoader)
    }

    fun copyFromUserMsg(msg: MsgFromUser) {
        vkId = msg.vkId
        cnvMsgId = msg.cnvMsgId
        from = msg.from.copy()
        time = msg.time
        title = msg.title
        body = msg.body
        // New lists, but the same Attach and NestedMsg objects as the source message.
        attachList = ArrayList(msg.attachList)
        nestedList = ArrayList(msg.nestedList)
        keyboard = msg.keyboard
        carouselItems = msg.carouselItems
    }

    fun copyFromPinned(msg: PinnedMsg) {
        vkId = msg.vkId
        cnvMsgId = msg.cnvMsgId
        from = msg.from.copy()
        time = msg.time
        title = msg.title
        body = msg.body
        attachList = ArrayList(msg.attachList)
        nestedList = ArrayList(msg.nestedList)
        keyboard = msg.keyboard
        carouselItems = msg.carouselItems
    }

    /**
     * Shallow copy through copyFromPinned: changing an attach of the copy also changes the
     * original's attach.
     */
    fun copy(): PinnedMsg {
        return PinnedMsg(this)
    }

    /**
     * Compares every field, with lists compared by content, so two separate copies holding the
     * same data are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PinnedMsg) return false
        if (vkId != other.vkId) return false
        if (cnvMsgId != other.cnvMsgId) return false
        if (from != other.from) return false
        if (time != other.time) return false
        if (title != other.title) return false
        if (body != other.body) return false
        if (attachList != other.attachList) return false
        if (nestedList != other.nestedList) return false
        if (keyboard != other.keyboard) return false
        if (carouselItems != other.carouselItems) return false
        return true
    }

    override fun hashCode(): Int {
        // Seeds the result with vkId and folds in each field that equals compares, using factor
        // 31; for example, vkId 1 and cnvMsgId 2 give 31*1+2=33 before from is mixed in.
        var result = vkId
        result = 31 * result + cnvMsgId.hashCode()
        result = 31 * result + from.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + body.hashCode()
        result = 31 * result + attachList.hashCode()
        result = 31 * result + nestedList.hashCode()
        result = 31 * result + (keyboard?.hashCode() ?: 0)
        result = 31 * result + (carouselItems?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = buildString {
        append("PinnedMsg(")
                .append("vkId=").append(vkId).append(", ")
                .append("cnvMsgId=").append(cnvMsgId).append(", ")
                .append("time=").append(time).append(", ")
                .append("from=").append(from).append(", ")
                .append("title='").append(title).append("', body='").append(body).append("', ")
                .append("attachList=").append(attachList).append(", ")
                .append("keyboard=").append(keyboard).append(", ")
                .append("keyboard=").append(carouselItems).append(", ")
                .append("nestedList=").append(nestedList)
        append(')')
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field for Java callers.
         */
        @JvmField
        val CREATOR = object : com.vk.core.serialize.Serializer.Creator<PinnedMsg>() {
            override fun createFromSerializer(s: com.vk.core.serialize.Serializer) = PinnedMsg(s)
            override fun newArray(size: Int) = arrayOfNulls<PinnedMsg?>(size)
        }
    }
}
