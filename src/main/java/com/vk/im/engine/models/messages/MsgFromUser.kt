/*
 * A message with user content: text, attachments, nested reply and forwarded messages, a bot
 * keyboard and a carousel. The base Msg handles the common fields, and this class extends
 * copyFrom, readExtra and writeExtra with its own fields in one fixed order. Helper members derive
 * what display and search need, such as the reply, the forwards, the audio message and whether a
 * bubble is drawn. guid and trackCode are left out of copying, streaming, equality and hashing, so
 * a copy or a message read back from a stream has them empty.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotKeyboard

/** A message that a user wrote: text, attachments, forwarded and replied messages, bot keyboard. */
class MsgFromUser() : Msg(), WithUserContent {

    override var title: String = ""
    override var body: String = ""
    /** The bot's payload of the button that sent it. */
    var payload: String = ""
    /** Set on a message being sent: the sender's own id of it and the code that tracks its send (not stored). */
    var guid: String = ""
    var trackCode: String = ""
    /**
     * Mutable lists owned by this message; copyFrom fills them with copy() of each attachment and
     * nested message.
     */
    override var attachList: MutableList<Attach> = ArrayList()
    override var nestedList: MutableList<NestedMsg> = ArrayList()
    /**
     * The server and local listened flags are kept and streamed separately.
     */
    var isListenedServer: Boolean = false
    var isListenedLocal: Boolean = false
    var ref: String = ""
    var refSource: String = ""
    /**
     * keyboard and carouselItems are assigned by reference in copyFrom, so a copy shares them with
     * its source.
     */
    override var keyboard: BotKeyboard? = null
    override var carouselItems: List<CarouselItem>? = null

    constructor(msg: MsgFromUser) : this() {
        copyFrom(msg)
    }

    private constructor(s: Serializer) : this() {
        readFromParcel(s)
    }

    /** The text that the search index keeps: the title and the body. */
    val searchBody: String
        get() = if (title.isEmpty()) body else "$title $body"

    /** Listened here or on the server. */
    fun isAudioMsgListened(): Boolean = isListenedServer || isListenedLocal

    /**
     * Checks all attachments; call it before getAudioMsg, which fails when none is found.
     */
    fun hasAudioMsg(): Boolean = attachList.any { it is AttachAudioMsg }

    /** A gift came with the message (the gift's sticker pack is the recipient's now). */
    val hasGiftStickers: Boolean
        get() = attachList.any { it is com.vk.im.engine.models.attaches.AttachGiftSimple }

    /**
     * Throws NoSuchElementException when no audio message is attached, and with several attached
     * it returns the first one.
     */
    fun getAudioMsg(): AttachAudioMsg = attachList.first { it is AttachAudioMsg } as AttachAudioMsg

    fun getBotKeyboard(): BotKeyboard? = keyboard

    /** The message this one replies to, null when it replies to none. */
    val replyMsg: NestedMsg? get() = nestedList.firstOrNull { it.type == NestedMsg.Type.REPLY }

    /** The messages it forwards. */
    val fwdMsgs: List<NestedMsg> get() = nestedList.filter { it.type == NestedMsg.Type.FWD }

    /** A message that is one sticker alone stands without a bubble around it. */
    fun hasBubble(): Boolean = !(body.isBlank() && nestedList.isEmpty() && attachList.size == 1 && attachList[0] is AttachSticker)

    /**
     * Builds new lists from copy() of each attachment and nested message, so changing a copy's
     * lists does not touch the source's lists. Plain strings and flags are assigned, and keyboard
     * and carouselItems are shared. Fields of this class are taken over only when msg is itself a
     * MsgFromUser.
     */
    override fun copyFrom(msg: Msg) {
        super.copyFrom(msg)
        if (msg is MsgFromUser) {
            title = msg.title
            body = msg.body
            payload = msg.payload
            attachList = msg.attachList.mapTo(ArrayList()) { it.copy() }
            nestedList = msg.nestedList.mapTo(ArrayList()) { it.copy() }
            isListenedServer = msg.isListenedServer
            isListenedLocal = msg.isListenedLocal
            ref = msg.ref
            refSource = msg.refSource
            keyboard = msg.keyboard
            carouselItems = msg.carouselItems
        }
    }

    /**
     * Narrows the return type to MsgFromUser, so callers need no cast.
     */
    override fun copy(): MsgFromUser = MsgFromUser(this)

    /**
     * Must mirror writeExtra field for field; keyboard and carouselItems may come back null, while
     * the other fields fail their assertion if null.
     */
    override fun readExtra(serializer: Serializer) {
        super.readExtra(serializer)
        title = serializer.readString()!!
        body = serializer.readString()!!
        payload = serializer.readString()!!
        attachList = serializer.readArrayList(Attach::class.java.classLoader)!!
        nestedList = serializer.readArrayList(NestedMsg::class.java.classLoader)!!
        isListenedServer = serializer.readBoolean()
        isListenedLocal = serializer.readBoolean()
        ref = serializer.readString()!!
        refSource = serializer.readString()!!
        keyboard = serializer.readStreamParcelable(BotKeyboard::class.java.classLoader)
        carouselItems = serializer.readArrayList(CarouselItem::class.java.classLoader)
    }

    /**
     * This order defines the stream layout after the base fields; change it together with
     * readExtra, or everything after the changed field is read misaligned.
     */
    override fun writeExtra(serializer: Serializer) {
        super.writeExtra(serializer)
        serializer.writeString(title)
        serializer.writeString(body)
        serializer.writeString(payload)
        serializer.writeStreamParcelableList(attachList)
        serializer.writeStreamParcelableList(nestedList)
        serializer.writeBoolean(isListenedServer)
        serializer.writeBoolean(isListenedLocal)
        serializer.writeString(ref)
        serializer.writeString(refSource)
        serializer.writeStreamParcelable(keyboard)
        serializer.writeStreamParcelableList(carouselItems)
    }

    /**
     * Adds the user content to the base comparison; guid and trackCode are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgFromUser || !super.equals(other)) return false
        return title == other.title && body == other.body && payload == other.payload &&
            attachList == other.attachList && nestedList == other.nestedList &&
            isListenedServer == other.isListenedServer && isListenedLocal == other.isListenedLocal &&
            ref == other.ref && refSource == other.refSource && keyboard == other.keyboard &&
            carouselItems == other.carouselItems
    }

    /**
     * Adds body, attachList and nestedList to the base hash, which is a subset of what equals
     * compares.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + body.hashCode()
        result = 31 * result + attachList.hashCode()
        result = 31 * result + nestedList.hashCode()
        return result
    }

    override fun toString() = "MsgFromUser(title='$title', body='$body', attachList=$attachList, nestedList=$nestedList) ${super.toString()}"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgFromUser>() {
            override fun createFromSerializer(s: Serializer) = MsgFromUser(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgFromUser>(size)
        }
    }
}
