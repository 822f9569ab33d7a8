/*
 * Builds and extends the list of rows the message list adapter shows, as AdapterEntry objects
 * whose viewType picks the holder in VhInstanceFactory. create turns a whole MsgHistory into rows;
 * addMessages appends at the bottom and prependMessages inserts older pages at the top, both
 * skipping messages that already have rows. Every message goes through addMsg, which picks a
 * service row, an unsupported row, or the recursive addContent walk over text, attachments and
 * forwards. The list keeps at most one load-more row at each end, puts a date row wherever the day
 * changes, and keeps all rows of one message next to each other.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.attaches.AttachDeleted
import com.vk.im.engine.models.attaches.AttachEvent
import com.vk.im.engine.models.attaches.AttachGiftSimple
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct
import com.vk.im.engine.models.attaches.AttachGraffiti
import com.vk.im.engine.models.attaches.AttachArtist
import com.vk.im.engine.models.attaches.AttachPlaylist
import com.vk.im.engine.models.attaches.AttachMoneyTransfer
import com.vk.im.engine.models.attaches.AttachMarket
import com.vk.im.engine.models.attaches.AttachMap
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachWallReply
import com.vk.im.engine.models.attaches.AttachPodcastEpisode
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachArticle
import com.vk.im.engine.models.attaches.AttachMiniApp
import com.vk.im.engine.models.attaches.AttachNarrative
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.formatters.linkparser.LinkParser
import com.vk.im.engine.models.messages.MsgChatAvatarRemove
import com.vk.im.engine.models.messages.MsgChatAvatarUpdate
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.MsgJoinByLink
import com.vk.im.engine.models.messages.MsgPin
import com.vk.im.engine.models.messages.MsgScreenshot
import com.vk.im.engine.models.messages.MsgUnPin
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import java.util.Calendar

/**
 * The rows of the message list, built from a history: a "load more" row at each end that has more,
 * a date row before the first message of each day, one row per service message, and for a user's
 * message one row per part (the reply, the text, each attachment, then each forwarded message: its
 * sender row and its own parts one level deeper, then the message's time). Messages that expired in a
 * row make one row.
 */
class AdapterEntryList : ArrayList<AdapterEntry> {

    constructor() : super()

    constructor(entries: Collection<AdapterEntry>) : super(entries)

    /**
     * A new list holding the same AdapterEntry objects; changing an entry through the copy changes
     * it in this list too.
     */
    fun copy(): AdapterEntryList = AdapterEntryList(this)

    fun isLastIndex(position: Int): Boolean = position == lastIndex

    /** Appends newly sent or received messages after the last message row (before a bottom "load more"). */
    fun addMessages(msgs: List<Msg>) {
        // A bottom load-more row is taken off first and put back at the very end, so new messages
        // go above it.
        val tail = if (lastOrNull()?.let { it.viewType == TYPE_LOAD_MORE && it.valueDirection == Direction.AFTER } == true) {
            removeAt(lastIndex)
        } else {
            null
        }
        // The day check starts from the last message row; when there is no message row yet, the
        // first new message always gets a date row.
        var prev = lastOrNull { it.valueMsg != null }?.valueMsg
        for (msg in msgs) {
            // Example: the last shown message is from the 3rd and the new ones are from the 3rd
            // and the 4th; the first joins that day, the second gets a date row first.
            if (prev == null || !isSameDay(prev.time, msg.time)) {
                add(dateEntry(msg.time))
            }
            addMsg(msg)
            prev = msg
        }
        tail?.let { add(it) }
    }

    /**
     * Appends a page of newer messages (those not shown yet) and keeps a bottom "load more" row only
     * while [hasHistoryAfter]. The rows don't mark the read border (see [fromHistory]).
     */
    fun addMessages(msgs: List<Msg>, hasHistoryAfter: Boolean, @Suppress("UNUSED_PARAMETER") readTill: Int) {
        // Already shown messages are dropped before appending, so a page that overlaps the list
        // adds only the rest.
        addMessages(newOnly(msgs))
        // The bottom load-more row is then made to match hasHistoryAfter: removed when no history
        // is left, added when there is more and no such row yet.
        val hasTail = lastOrNull()?.let { it.viewType == TYPE_LOAD_MORE && it.valueDirection == Direction.AFTER } == true
        if (hasTail && !hasHistoryAfter) {
            removeAt(lastIndex)
        } else if (!hasTail && hasHistoryAfter) {
            add(loadMoreEntry(Direction.AFTER))
        }
    }

    /**
     * Puts a page of older messages (those not shown yet) before the shown ones, with a top "load more"
     * row while [hasHistoryBefore]; the shown first day's date row goes when the page ends on that day.
     */
    fun prependMessages(msgs: List<Msg>, hasHistoryBefore: Boolean, @Suppress("UNUSED_PARAMETER") readTill: Int) {
        // The old top load-more row goes; a new one is put at the head only if hasHistoryBefore.
        if (firstOrNull()?.let { it.viewType == TYPE_LOAD_MORE && it.valueDirection == Direction.BEFORE } == true) {
            removeAt(0)
        }
        // The page is built in its own list and inserted with one addAll, so the shown rows keep
        // their order behind it.
        val head = AdapterEntryList()
        if (hasHistoryBefore) {
            head.add(loadMoreEntry(Direction.BEFORE))
        }
        var prev: Msg? = null
        var expiredBunch: AdapterEntry? = null
        for (msg in newOnly(msgs)) {
            if (prev == null || !isSameDay(prev.time, msg.time)) {
                head.add(dateEntry(msg.time))
                // A new day starts a new run of expired messages.
                expiredBunch = null
            }
            prev = msg
            // A run of expired messages of one day makes one disappeared row whose msgIdsBunch
            // collects their ids: A and B expired, then C, then D expired gives a date row, one
            // row for A and B, C's rows, and one row for D.
            if (msg.isExpired) {
                val bunch = expiredBunch ?: entry(TYPE_DISAPPEARED, msg).also {
                    head.add(it)
                    expiredBunch = it
                }
                bunch.msgIdsBunch.add(msg.localId)
                continue
            }
            // A shown message ends the run, so a later expired message opens a new row.
            expiredBunch = null
            head.addMsg(msg)
        }
        val first = firstOrNull()
        // prev is the page's last message. When the shown list starts with a date row of that same
        // day, the row is removed, since the page already put one before that day's first message;
        // a page ending on the 2nd before a list starting on the 3rd keeps both date rows.
        if (prev != null && first != null && first.viewType == TYPE_DATE && isSameDay(first.scopeDate, prev.time)) {
            removeAt(0)
        }
        addAll(0, head)
    }

    private fun newOnly(msgs: List<Msg>): List<Msg> {
        // Compares by local id only, so a single row of a message marks it as shown; the ids go
        // into a HashSet, so each test is a hash lookup.
        val shown = mapNotNullTo(HashSet()) { it.valueMsg?.localId }
        return msgs.filter { it.localId !in shown }
    }

    private fun addMsg(msg: Msg) {
        val serviceType = serviceTypeOf(msg)
        // 0 means not a service message; none of the TYPE_ constants is 0, so this test can't
        // clash with a real type.
        if (serviceType != 0) {
            add(entry(serviceType, msg))
            return
        }
        // A message that is neither a service message nor WithUserContent gets one unsupported row
        // and nothing else.
        if (msg !is WithUserContent) {
            add(entry(TYPE_MSG_UNSUPPORTED, msg))
            return
        }
        val sizeBefore = size
        addContent(msg, msg, null, 0)
        // If addContent added no row (no reply, body, attachment, carousel, keyboard or forward),
        // one empty row keeps the message visible.
        if (size == sizeBefore) {
            add(entry(TYPE_PART_EMPTY, msg))
        }
    }

    /**
     * Adds the rows of one content, recursing for forwards. nested is the forwarded message whose
     * content this is (null for the message itself), and level is its depth: 0 for the message, 1
     * for what it forwards, 2 for a forward inside that. Every row carries the top message msg, so
     * VhMsg joins all of them into one bubble.
     */
    private fun addContent(msg: Msg, content: WithUserContent, nested: NestedMsg?, level: Int) {
        // Reply rows come first; they use the reply itself as their nested message, at this
        // content's level.
        content.nestedList.filter { it.type == NestedMsg.Type.REPLY }.forEach {
            add(entry(TYPE_PART_REPLY, msg, it, level))
        }
        // A gift alone in a message shows large, with the message's text in it; so does a product alone (under the text).
        val largeGift = nested == null && content.attachList.size == 1 && largeGiftTypeOf(content.attachList[0]) != 0
        val largeMarket = nested == null && content.attachList.size == 1 && content.attachList[0] is AttachMarket
        // Example: a top-level message with a body and one AttachGiftSimple gets no text row and
        // one large gift row; with a second attachment, or inside a forward, the gift is small and
        // the text shows. A single product keeps the text row.
        if (content.hasBody() && !largeGift) {
            // The body is parsed into spans once, when the rows are built.
            add(entry(TYPE_PART_TEXT, msg, nested, level).apply { valueBody = linkParser.parse(content.body) })
        }
        // Two or more photos and videos show in one grid, as do two or more documents with previews.
        val media = content.attachList.filter { it is AttachImage || it is AttachVideo }.takeIf { it.size > 1 }
        // takeIf turns a group of fewer than two into null, so a single photo or document keeps
        // its own row.
        val docs = content.attachList.filter { it is AttachDoc && it.hasPreview() }.takeIf { it.size > 1 }
        content.attachList.forEach { attach ->
            val box = when {
                // Example: [photo1, doc, video1] gives media [photo1, video1]; photo1 yields one
                // grid row carrying both, the doc gets its own row after it, and video1 adds
                // nothing.
                media != null && attach in media -> media
                docs != null && attach in docs -> docs
                else -> null
            }
            if (box != null) {
                // The group is placed at its first member, found by identity; box === media then
                // tells the photo grid from the document grid.
                if (attach === box.first()) {
                    add(entry(if (box === media) TYPE_PART_BOX_PHOTOVIDEO else TYPE_PART_BOX_DOC, msg, nested, level).apply {
                        valueAttach = attach
                        valueAttachList = box
                    })
                }
                return@forEach
            }
            // A forwarded or quoted message's post or poll shows in one row.
            if (nested != null && (attach is AttachWall || attach is AttachPoll)) {
                add(entry(TYPE_PART_TWO_ROW_SNIPPET, msg, nested, level).apply {
                    valueAttach = attach
                    valueAttachList = content.attachList
                })
                return@forEach
            }
            if (attach is AttachWall) {
                addWallPost(msg, nested, level, attach)
                return@forEach
            }
            // With largeGift the only attachment is a gift, so largeGiftTypeOf gives a nonzero
            // type; largeMarket likewise covers only a single product.
            val type = when {
                largeGift -> largeGiftTypeOf(attach)
                largeMarket -> TYPE_PART_MARKET_LARGE
                // A story in a forwarded or quoted message shows in a line.
                attach is AttachStory && nested != null -> TYPE_PART_NESTED_STORY
                else -> attachTypeOf(attach, msg.dialogId)
            }
            add(entry(type, msg, nested, level).apply {
                valueAttach = attach
                valueAttachList = content.attachList
            })
            // A voice message's transcript, once one was asked for, in a row under it.
            if (attach is AttachAudioMsg && !attach.isTranscriptNone()) {
                add(entry(TYPE_PART_AUDIO_MSG_TEXT, msg, nested, level).apply {
                    valueAttach = attach
                    valueAttachList = content.attachList
                })
            }
        }
        // A bot's cards, then the keyboard the message carries.
        if (nested == null && !content.carouselItems.isNullOrEmpty()) {
            add(entry(TYPE_PART_CAROUSEL, msg))
        }
        if (nested == null && content.keyboard != null) {
            add(entry(TYPE_PART_KEYBOARD, msg))
        }
        // Each forward gets a sender row, then its own content one level deeper, so forwards
        // inside forwards nest further.
        val forwarded = content.nestedList.filter { it.type == NestedMsg.Type.FWD }
        forwarded.forEach { fwd ->
            add(entry(TYPE_PART_FWD_SENDER, msg, fwd, level + 1))
            addContent(msg, fwd, fwd, level + 1)
        }
        // Only the top call adds the time row, after every forward and its nested rows.
        if (level == 0 && forwarded.isNotEmpty()) {
            // The message's own time, under what it forwards.
            add(entry(TYPE_PART_FWD_TIME, msg))
        }
    }

    /**
     * A wall post: its header (whose post it is), its author with the date, its text, its first
     * [WALL_POST_ATTACHES_SHOWN] attachments, a line counting the others, and the button that opens it.
     */
    private fun addWallPost(msg: Msg, nested: NestedMsg?, level: Int, wall: AttachWall) {
        // Every wall row carries the post as its attachment, so each holder reads the same post.
        add(entry(TYPE_PART_WALL_POST_HEADER, msg, nested, level).apply { valueAttach = wall })
        add(entry(TYPE_PART_WALL_POST_OWNER, msg, nested, level).apply { valueAttach = wall })
        if (wall.title.isNotEmpty()) {
            add(entry(TYPE_PART_WALL_POST_TEXT, msg, nested, level).apply {
                valueAttach = wall
                valueBody = wall.title
            })
        }
        // Example: a post with five attachments gives rows for the first three, each typed through
        // attachTypeOf with no grid grouping, and then a collapse row whose list holds the last
        // two.
        wall.attachList.take(WALL_POST_ATTACHES_SHOWN).forEach { attach ->
            add(entry(attachTypeOf(attach, msg.dialogId), msg, nested, level).apply {
                valueAttach = attach
                valueAttachList = wall.attachList
            })
        }
        val hidden = wall.attachList.drop(WALL_POST_ATTACHES_SHOWN)
        if (hidden.isNotEmpty()) {
            add(entry(TYPE_PART_WALL_POST_COLLAPSE, msg, nested, level).apply {
                valueAttach = wall
                valueAttachList = hidden
            })
        }
        // The button row always closes the post, even when the post has no text or attachments.
        add(entry(TYPE_PART_WALL_POST_BUTTON, msg, nested, level).apply { valueAttach = wall })
    }

    companion object {
        /** The text's mentions, links, mail addresses, phones and hashtags as spans that a tap acts on. */
        private val linkParser = LinkParser()

        /** The attachments of a wall post shown in the chat; the others are counted under them. */
        const val WALL_POST_ATTACHES_SHOWN = 3

        /**
         * These numbers are the adapter's view types and VhInstanceFactory's keys, so each must be
         * unique, and none may be 0, which serviceTypeOf and largeGiftTypeOf return for no type.
         * 0x10 to 0x1D are rows for a whole message, 0x20 to 0x24 parts of a message's structure,
         * and 0x30 to 0x5C attachment parts.
         */
        const val TYPE_DATE = 2
        const val TYPE_LOAD_MORE = 3

        const val TYPE_CHAT_CREATE = 0x10
        const val TYPE_CHAT_TITLE_UPDATE = 0x11
        const val TYPE_CHAT_AVATAR_UPDATE = 0x12
        const val TYPE_CHAT_AVATAR_REMOVE = 0x13
        const val TYPE_CHAT_MEMBER_INVITE = 0x14
        const val TYPE_CHAT_MEMBER_RETURN = 0x15
        const val TYPE_CHAT_MEMBER_KICK = 0x16
        const val TYPE_CHAT_MEMBER_LEAVE = 0x17
        const val TYPE_PIN = 0x18
        const val TYPE_UNPIN = 0x19
        const val TYPE_JOIN_BY_LINK = 0x1A
        const val TYPE_SCREENSHOT = 0x1B
        const val TYPE_DISAPPEARED = 0x1C
        const val TYPE_MSG_UNSUPPORTED = 0x1D

        const val TYPE_PART_TEXT = 0x20
        const val TYPE_PART_EMPTY = 0x21
        const val TYPE_PART_REPLY = 0x22
        const val TYPE_PART_FWD_SENDER = 0x23
        const val TYPE_PART_FWD_TIME = 0x24

        const val TYPE_PART_UNSUPPORTED = 0x30
        const val TYPE_PART_DOC_SIMPLE = 0x31
        const val TYPE_PART_LINK_SMALL = 0x32
        const val TYPE_PART_PHOTO = 0x33
        const val TYPE_PART_DELETED = 0x34
        const val TYPE_PART_EVENT = 0x35
        const val TYPE_PART_GIFT_SIMPLE = 0x36
        const val TYPE_PART_GIFT_STICKERS = 0x37
        const val TYPE_PART_GRAFFITI = 0x38
        const val TYPE_PART_ARTIST = 0x39
        const val TYPE_PART_PLAYLIST = 0x3A
        const val TYPE_PART_MONEY_TRANSFER = 0x3B
        const val TYPE_PART_MARKET = 0x3C
        const val TYPE_PART_MAP = 0x3D
        const val TYPE_PART_STICKER = 0x3E
        const val TYPE_PART_WALL_REPLY = 0x3F
        const val TYPE_PART_PODCAST_EPISODE = 0x40
        const val TYPE_PART_WALL_POST_HEADER = 0x41
        const val TYPE_PART_WALL_POST_OWNER = 0x42
        const val TYPE_PART_WALL_POST_TEXT = 0x43
        const val TYPE_PART_WALL_POST_COLLAPSE = 0x44
        const val TYPE_PART_WALL_POST_BUTTON = 0x45
        const val TYPE_PART_VIDEO = 0x46
        const val TYPE_PART_POLL = 0x47
        const val TYPE_PART_LINK_LARGE = 0x48
        const val TYPE_PART_LINK_PRODUCT = 0x49
        const val TYPE_PART_DOC_PREVIEW = 0x4A
        const val TYPE_PART_GIFT_SIMPLE_LARGE = 0x4B
        const val TYPE_PART_GIFT_STICKERS_LARGE = 0x4C
        const val TYPE_PART_TWO_ROW_SNIPPET = 0x4D
        const val TYPE_PART_BOX_PHOTOVIDEO = 0x4E
        const val TYPE_PART_BOX_DOC = 0x4F
        const val TYPE_PART_ARTICLE = 0x50
        const val TYPE_PART_MINI_APP = 0x51
        const val TYPE_PART_NARRATIVE = 0x52
        const val TYPE_PART_PODCAST_RESTRICTED = 0x53
        const val TYPE_PART_MONEY_REQUEST_PERSONAL = 0x54
        const val TYPE_PART_MONEY_REQUEST_CHAT = 0x55
        const val TYPE_PART_STORY = 0x56
        const val TYPE_PART_NESTED_STORY = 0x57
        const val TYPE_PART_KEYBOARD = 0x58
        const val TYPE_PART_CAROUSEL = 0x59
        const val TYPE_PART_AUDIO_MSG = 0x5A
        const val TYPE_PART_AUDIO_MSG_TEXT = 0x5B
        const val TYPE_PART_MARKET_LARGE = 0x5C

        /** The rows of a whole history. */
        @JvmStatic
        fun create(history: MsgHistory): AdapterEntryList {
            val list = AdapterEntryList()
            // The same steps as prependMessages, in one list: a top load-more row, date rows,
            // expired runs, message rows, then a bottom load-more row.
            if (history.hasHistoryBefore) {
                list.add(loadMoreEntry(Direction.BEFORE))
            }
            var expiredBunch: AdapterEntry? = null
            var prev: Msg? = null
            for (msg in history.list) {
                if (prev == null || !isSameDay(prev.time, msg.time)) {
                    list.add(dateEntry(msg.time))
                    expiredBunch = null
                }
                prev = msg
                // A message counts as expired when the history lists its id as expired or when the
                // message itself says so.
                if (history.expired.contains(msg.localId) || msg.isExpired) {
                    val bunch = expiredBunch ?: entry(TYPE_DISAPPEARED, msg).also {
                        list.add(it)
                        expiredBunch = it
                    }
                    bunch.msgIdsBunch.add(msg.localId)
                    continue
                }
                expiredBunch = null
                list.addMsg(msg)
            }
            if (history.hasHistoryAfter) {
                list.add(loadMoreEntry(Direction.AFTER))
            }
            return list
        }

        /**
         * The rows of a history that was read up to [readTill]. The rows don't mark the read border
         * (the list scrolls to it), so they are those of [create].
         */
        @JvmStatic
        fun fromHistory(history: MsgHistory, @Suppress("UNUSED_PARAMETER") readTill: Int): AdapterEntryList = create(history)

        /**
         * scopeDate is the message time for message rows and the day's time for date rows;
         * prependMessages compares the first date row's scopeDate with the page's last message.
         */
        private fun entry(type: Int, msg: Msg, nested: NestedMsg? = null, level: Int = 0) = AdapterEntry().apply {
            viewType = type
            scopeDate = msg.time
            valueMsg = msg
            valueFwdMsg = nested
            valueNestedLevel = level
        }

        /**
         * Load-more rows have no message and no scopeDate set here; only their direction tells the
         * top row from the bottom one.
         */
        private fun loadMoreEntry(direction: Direction) = AdapterEntry().apply {
            viewType = TYPE_LOAD_MORE
            valueDirection = direction
        }

        private fun dateEntry(time: Long) = AdapterEntry().apply {
            viewType = TYPE_DATE
            scopeDate = time
        }

        /**
         * Invite and kick are split by comparing sender with member through equals: someone adding
         * themself is a return, and someone removing themself is a leave.
         */
        private fun serviceTypeOf(msg: Msg): Int = when (msg) {
            is MsgChatCreate -> TYPE_CHAT_CREATE
            is MsgChatTitleUpdate -> TYPE_CHAT_TITLE_UPDATE
            is MsgChatAvatarUpdate -> TYPE_CHAT_AVATAR_UPDATE
            is MsgChatAvatarRemove -> TYPE_CHAT_AVATAR_REMOVE
            is MsgChatMemberInvite -> if (msg.from == msg.member) TYPE_CHAT_MEMBER_RETURN else TYPE_CHAT_MEMBER_INVITE
            is MsgChatMemberKick -> if (msg.from == msg.member) TYPE_CHAT_MEMBER_LEAVE else TYPE_CHAT_MEMBER_KICK
            is MsgPin -> TYPE_PIN
            is MsgUnPin -> TYPE_UNPIN
            is MsgJoinByLink -> TYPE_JOIN_BY_LINK
            is MsgScreenshot -> TYPE_SCREENSHOT
            else -> 0
        }

        /** The part kind of an attachment; the kinds whose holders are not in the build yet show as unsupported. */
        private fun attachTypeOf(attach: Attach, dialogId: Int): Int = when (attach) {
            is AttachDoc -> if (attach.hasPreview()) TYPE_PART_DOC_PREVIEW else TYPE_PART_DOC_SIMPLE
            // A link with a product shows it with its price; one with a picture, large; the rest, in a line.
            is AttachLink -> when {
                // The checks run in order, so a link with both a product and preview images gets a
                // product row.
                attach.product != null -> TYPE_PART_LINK_PRODUCT
                attach.hasPreviewImages -> TYPE_PART_LINK_LARGE
                else -> TYPE_PART_LINK_SMALL
            }
            is AttachVideo -> TYPE_PART_VIDEO
            is AttachPoll -> TYPE_PART_POLL
            is AttachImage -> TYPE_PART_PHOTO
            is AttachDeleted -> TYPE_PART_DELETED
            is AttachEvent -> TYPE_PART_EVENT
            is AttachGiftSimple -> TYPE_PART_GIFT_SIMPLE
            is AttachGiftStickersProduct -> TYPE_PART_GIFT_STICKERS
            is AttachGraffiti -> TYPE_PART_GRAFFITI
            is AttachArtist -> TYPE_PART_ARTIST
            is AttachPlaylist -> TYPE_PART_PLAYLIST
            is AttachMoneyTransfer -> TYPE_PART_MONEY_TRANSFER
            is AttachMarket -> TYPE_PART_MARKET
            is AttachMap -> TYPE_PART_MAP
            is AttachSticker -> TYPE_PART_STICKER
            is AttachWallReply -> TYPE_PART_WALL_REPLY
            is AttachPodcastEpisode -> if (attach.podcastEpisode.isContentRestricted) TYPE_PART_PODCAST_RESTRICTED else TYPE_PART_PODCAST_EPISODE
            is AttachArticle -> TYPE_PART_ARTICLE
            is AttachMiniApp -> TYPE_PART_MINI_APP
            is AttachNarrative -> TYPE_PART_NARRATIVE
            is AttachStory -> TYPE_PART_STORY
            is AttachAudioMsg -> TYPE_PART_AUDIO_MSG
            // A request in a chat (several may pay) has its chat part; one between two, its own.
            is AttachMoneyRequest -> if (isChat(dialogId)) TYPE_PART_MONEY_REQUEST_CHAT else TYPE_PART_MONEY_REQUEST_PERSONAL
            else -> TYPE_PART_UNSUPPORTED
        }

        /**
         * Dialog ids above 2000000000 count as chats: 2000000005 gives the chat request part,
         * 12345 the personal one.
         */
        private fun isChat(dialogId: Int) = dialogId > 2000000000

        /** The large part kind of a gift, or 0 for any other attachment. */
        private fun largeGiftTypeOf(attach: Attach): Int = when (attach) {
            is AttachGiftSimple -> TYPE_PART_GIFT_SIMPLE_LARGE
            is AttachGiftStickersProduct -> TYPE_PART_GIFT_STICKERS_LARGE
            else -> 0
        }

        /**
         * Compares calendar year and day of year in the device's default time zone, so 23:59 and
         * 00:01 of the next day differ, as do 31 December and 1 January.
         */
        private fun isSameDay(time1: Long, time2: Long): Boolean {
            val c1 = Calendar.getInstance().apply { timeInMillis = time1 }
            val c2 = Calendar.getInstance().apply { timeInMillis = time2 }
            return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
        }
    }
}
