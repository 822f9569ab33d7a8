/*
 * Turns a view type from AdapterEntryList into a new holder for the message list. Date, load-more
 * and service rows get their own holder classes. Every part of a user's message gets a VhMsg
 * around a new part holder, or a VhAutoplayMsg for videos and document previews; VhMsg's init
 * inflates that part holder into its bubble. Nothing is cached here: each call builds a new
 * holder, while the image view pool and the two view pool providers given to the constructor are
 * shared by every holder that receives them. The TYPE_ constants and the branches of create must
 * stay in step, since a type with no branch throws.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.core.ui.viewpool.VkViewPoolProvider
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartDocSimpleHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartLinkSmallHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartPhotoHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartDeletedHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartEventHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartGiftSimpleSmallHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartGiftStickersSmallHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartGraffitiHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartArtistHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartPlaylistHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMoneyTransferHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMarketSmallHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMapHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartStickerHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostReplyHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartPodcastEpisodeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartEmptyHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartFwdSenderHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartFwdTimeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartReplyHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartTextHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMsgUnsupportedHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartUnsupportedHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostHeaderHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostOwnerHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostTextHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostCollapseTextHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostButtonHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartVideoHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartLinkLargeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartArticleHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMiniAppHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartNarrativeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartPodcastEpisodeRestrictedHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMoneyRequestPersonalHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.photovideo.MsgPartBoxPhotoVideoHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.doc.MsgPartBoxDocPreviewHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartTwoRowSnippet
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartPollHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartStoryHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartNestedStoryHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartKeyboardHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartLinkProductHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMarketLargeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartAudioMsgHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartAudioMsgTextHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.carousel.MsgPartCarouselHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartMoneyRequestChatHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartDocPreviewHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartGiftSimpleLargeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartGiftStickersLargeHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhAutoplayMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhDisappearedMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatAvatarRemove
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatAvatarUpdate
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatCreate
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatMemberInvite
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatMemberKick
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatMemberLeave
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatMemberReturn
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatTitleUpdate
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgJoinByLink
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgPin
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgScreenshot
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgUnPin
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhDate
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhLoadMore
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool

/**
 * Creates the holder of each row kind of AdapterEntryList: date, "load more", service lines, and a
 * VhMsg around the part holder of each message part.
 */
internal class VhInstanceFactory(
    private val packageContext: Context,
    private val inflater: LayoutInflater,
    private val imageViewPool: ZhukovVhPool,
    private val msgPoolProvider: VkViewPoolProvider,
    private val nestedMsgPoolProvider: VkViewPoolProvider
) {

    /**
     * Every message branch constructs its part holder right here, so each VhMsg owns one part
     * holder that it keeps and rebinds for its whole life; giving one instance to two wrappers
     * would make both rows draw through the same views. The else branch throws
     * IllegalArgumentException, so a new TYPE_ constant in AdapterEntryList needs a branch here,
     * or creating its first row fails.
     */
    fun create(parent: ViewGroup, viewType: Int): VhBase = when (viewType) {
        // Date and load-more rows carry no message and are not bubbles; AdapterEntryList adds a
        // date row before the first message of each day and a load-more row at an end that has
        // more history.
        AdapterEntryList.TYPE_DATE -> VhDate.create(inflater, parent)
        AdapterEntryList.TYPE_LOAD_MORE -> VhLoadMore.create(inflater, parent)
        // One holder kind serves the text of the message and the text of each forwarded message;
        // which of the two it shows comes from the entry's nested message at bind time, not from
        // the type.
        AdapterEntryList.TYPE_PART_TEXT -> VhMsg.create(inflater, parent, MsgPartTextHolder())
        // AdapterEntryList gives this type to a user's message whose content added no rows at all,
        // so such a message still has a bubble.
        AdapterEntryList.TYPE_PART_EMPTY -> VhMsg.create(inflater, parent, MsgPartEmptyHolder())
        // Reply rows use the entry's reply NestedMsg and sit at the level of the content that
        // quotes them.
        AdapterEntryList.TYPE_PART_REPLY -> VhMsg.create(inflater, parent, MsgPartReplyHolder())
        // The forward sender, sticker, poll, both money request holders and the article holder are
        // built with the inflater and the list's parent; the other part holders take no arguments
        // and get their view only through VhMsg's createView call, with the bubble as parent.
        AdapterEntryList.TYPE_PART_FWD_SENDER -> VhMsg.create(inflater, parent, MsgPartFwdSenderHolder.create(inflater, parent))
        // Closes a message that forwards something: AdapterEntryList adds this row only at the top
        // level and only when forwards exist.
        AdapterEntryList.TYPE_PART_FWD_TIME -> VhMsg.create(inflater, parent, MsgPartFwdTimeHolder())
        // Service rows, from here to the screenshot one, each stand for a whole message, with no
        // part holder and no bubble from VhMsg; AdapterEntryList picks them by the message's
        // class.
        AdapterEntryList.TYPE_CHAT_CREATE -> VhMsgChatCreate.inflate(inflater, parent)
        AdapterEntryList.TYPE_CHAT_TITLE_UPDATE -> VhMsgChatTitleUpdate.create(inflater, parent)
        AdapterEntryList.TYPE_CHAT_AVATAR_UPDATE -> VhMsgChatAvatarUpdate.inflate(inflater, parent)
        AdapterEntryList.TYPE_CHAT_AVATAR_REMOVE -> VhMsgChatAvatarRemove.create(inflater, parent)
        AdapterEntryList.TYPE_CHAT_MEMBER_INVITE -> VhMsgChatMemberInvite.inflate(inflater, parent)
        // Return and leave reuse the invite and kick messages: AdapterEntryList chooses them when
        // the message's sender equals its member.
        AdapterEntryList.TYPE_CHAT_MEMBER_RETURN -> VhMsgChatMemberReturn.create(inflater, parent)
        AdapterEntryList.TYPE_CHAT_MEMBER_KICK -> VhMsgChatMemberKick.create(inflater, parent)
        AdapterEntryList.TYPE_CHAT_MEMBER_LEAVE -> VhMsgChatMemberLeave.create(inflater, parent)
        AdapterEntryList.TYPE_PIN -> VhMsgPin.create(inflater, parent)
        AdapterEntryList.TYPE_UNPIN -> VhMsgUnPin.create(inflater, parent)
        AdapterEntryList.TYPE_JOIN_BY_LINK -> VhMsgJoinByLink.create(inflater, parent)
        AdapterEntryList.TYPE_SCREENSHOT -> VhMsgScreenshot.create(inflater, parent)
        // One row stands for a run of expired messages of the same day; their local ids are
        // gathered in the entry's msgIdsBunch.
        AdapterEntryList.TYPE_DISAPPEARED -> VhDisappearedMsg.create(inflater, parent)
        // Here the whole message is not user content, so it gets this one row; the part type on
        // the next line is a single attachment that attachTypeOf has no kind for, inside a message
        // that is otherwise shown.
        AdapterEntryList.TYPE_MSG_UNSUPPORTED -> VhMsg.create(inflater, parent, MsgPartMsgUnsupportedHolder())
        AdapterEntryList.TYPE_PART_UNSUPPORTED -> VhMsg.create(inflater, parent, MsgPartUnsupportedHolder())
        AdapterEntryList.TYPE_PART_DOC_SIMPLE -> VhMsg.create(inflater, parent, MsgPartDocSimpleHolder())
        AdapterEntryList.TYPE_PART_LINK_SMALL -> VhMsg.create(inflater, parent, MsgPartLinkSmallHolder())
        AdapterEntryList.TYPE_PART_PHOTO -> VhMsg.create(inflater, parent, MsgPartPhotoHolder())
        AdapterEntryList.TYPE_PART_DELETED -> VhMsg.create(inflater, parent, MsgPartDeletedHolder())
        AdapterEntryList.TYPE_PART_EVENT -> VhMsg.create(inflater, parent, MsgPartEventHolder())
        // Small gift rows; the large kinds further down are used when a gift is the only
        // attachment of a top-level message.
        AdapterEntryList.TYPE_PART_GIFT_SIMPLE -> VhMsg.create(inflater, parent, MsgPartGiftSimpleSmallHolder())
        AdapterEntryList.TYPE_PART_GIFT_STICKERS -> VhMsg.create(inflater, parent, MsgPartGiftStickersSmallHolder())
        AdapterEntryList.TYPE_PART_GRAFFITI -> VhMsg.create(inflater, parent, MsgPartGraffitiHolder())
        AdapterEntryList.TYPE_PART_ARTIST -> VhMsg.create(inflater, parent, MsgPartArtistHolder())
        AdapterEntryList.TYPE_PART_PLAYLIST -> VhMsg.create(inflater, parent, MsgPartPlaylistHolder())
        AdapterEntryList.TYPE_PART_MONEY_TRANSFER -> VhMsg.create(inflater, parent, MsgPartMoneyTransferHolder())
        // A product among other attachments or inside a forwarded message; a product that is the
        // only attachment of a top-level message gets the large market type instead.
        AdapterEntryList.TYPE_PART_MARKET -> VhMsg.create(inflater, parent, MsgPartMarketSmallHolder())
        AdapterEntryList.TYPE_PART_MAP -> VhMsg.create(inflater, parent, MsgPartMapHolder())
        AdapterEntryList.TYPE_PART_STICKER -> VhMsg.create(inflater, parent, MsgPartStickerHolder.create(inflater, parent))
        AdapterEntryList.TYPE_PART_WALL_REPLY -> VhMsg.create(inflater, parent, MsgPartWallPostReplyHolder())
        AdapterEntryList.TYPE_PART_PODCAST_EPISODE -> VhMsg.create(inflater, parent, MsgPartPodcastEpisodeHolder())
        // The wall post rows, built in this order by addWallPost: header, owner, text when the
        // post has any, up to three attachments under their own part types, the collapse line and
        // the button. Each is a separate VhMsg, and they join into one bubble because they share
        // the message's local id.
        AdapterEntryList.TYPE_PART_WALL_POST_HEADER -> VhMsg.create(inflater, parent, MsgPartWallPostHeaderHolder())
        AdapterEntryList.TYPE_PART_WALL_POST_OWNER -> VhMsg.create(inflater, parent, MsgPartWallPostOwnerHolder())
        AdapterEntryList.TYPE_PART_WALL_POST_TEXT -> VhMsg.create(inflater, parent, MsgPartWallPostTextHolder())
        AdapterEntryList.TYPE_PART_WALL_POST_COLLAPSE -> VhMsg.create(inflater, parent, MsgPartWallPostCollapseTextHolder())
        AdapterEntryList.TYPE_PART_WALL_POST_BUTTON -> VhMsg.create(inflater, parent, MsgPartWallPostButtonHolder())
        // Video and document preview are the only parts wrapped in VhAutoplayMsg instead of plain
        // VhMsg; its create takes the inflater, the parent and a new part holder just as
        // VhMsg.create does.
        AdapterEntryList.TYPE_PART_VIDEO -> VhAutoplayMsg.create(inflater, parent, MsgPartVideoHolder())
        AdapterEntryList.TYPE_PART_POLL -> VhMsg.create(inflater, parent, MsgPartPollHolder.create(inflater, parent))
        // A post or poll inside a forwarded or quoted message gets this single row instead of the
        // full post or poll rows.
        AdapterEntryList.TYPE_PART_TWO_ROW_SNIPPET -> VhMsg.create(inflater, parent, MsgPartTwoRowSnippet())
        // Both grid holders share the factory's imageViewPool; a grid row is made for two or more
        // photos and videos, or two or more documents with previews, of one content.
        AdapterEntryList.TYPE_PART_BOX_PHOTOVIDEO -> VhMsg.create(inflater, parent, MsgPartBoxPhotoVideoHolder(imageViewPool))
        AdapterEntryList.TYPE_PART_BOX_DOC -> VhMsg.create(inflater, parent, MsgPartBoxDocPreviewHolder(imageViewPool))
        AdapterEntryList.TYPE_PART_ARTICLE -> VhMsg.create(inflater, parent, MsgPartArticleHolder.createView(inflater, parent))
        AdapterEntryList.TYPE_PART_MINI_APP -> VhMsg.create(inflater, parent, MsgPartMiniAppHolder())
        AdapterEntryList.TYPE_PART_NARRATIVE -> VhMsg.create(inflater, parent, MsgPartNarrativeHolder())
        AdapterEntryList.TYPE_PART_PODCAST_RESTRICTED -> VhMsg.create(inflater, parent, MsgPartPodcastEpisodeRestrictedHolder())
        AdapterEntryList.TYPE_PART_MONEY_REQUEST_PERSONAL -> VhMsg.create(inflater, parent, MsgPartMoneyRequestPersonalHolder.create(inflater, parent))
        AdapterEntryList.TYPE_PART_LINK_LARGE -> VhMsg.create(inflater, parent, MsgPartLinkLargeHolder())
        AdapterEntryList.TYPE_PART_DOC_PREVIEW -> VhAutoplayMsg.create(inflater, parent, MsgPartDocPreviewHolder())
        AdapterEntryList.TYPE_PART_GIFT_SIMPLE_LARGE -> VhMsg.create(inflater, parent, MsgPartGiftSimpleLargeHolder())
        AdapterEntryList.TYPE_PART_GIFT_STICKERS_LARGE -> VhMsg.create(inflater, parent, MsgPartGiftStickersLargeHolder())
        AdapterEntryList.TYPE_PART_STORY -> VhMsg.create(inflater, parent, MsgPartStoryHolder())
        AdapterEntryList.TYPE_PART_NESTED_STORY -> VhMsg.create(inflater, parent, MsgPartNestedStoryHolder())
        // The keyboard holder and the carousel holder get the same msgPoolProvider, so both draw
        // from one provider; only the carousel also gets nestedMsgPoolProvider.
        AdapterEntryList.TYPE_PART_KEYBOARD -> VhMsg.create(inflater, parent, MsgPartKeyboardHolder(msgPoolProvider))
        // AdapterEntryList adds carousel and keyboard rows only for a top-level message, after its
        // attachments and before its forwards.
        AdapterEntryList.TYPE_PART_CAROUSEL -> VhMsg.create(inflater, parent, MsgPartCarouselHolder(msgPoolProvider, nestedMsgPoolProvider))
        // A voice message, and, once a transcript exists, a second row with the transcript; both
        // rows carry the same AttachAudioMsg.
        AdapterEntryList.TYPE_PART_AUDIO_MSG -> VhMsg.create(inflater, parent, MsgPartAudioMsgHolder())
        AdapterEntryList.TYPE_PART_AUDIO_MSG_TEXT -> VhMsg.create(inflater, parent, MsgPartAudioMsgTextHolder())
        // A link with a product takes this type ahead of the preview-image check in attachTypeOf.
        AdapterEntryList.TYPE_PART_LINK_PRODUCT -> VhMsg.create(inflater, parent, MsgPartLinkProductHolder())
        AdapterEntryList.TYPE_PART_MARKET_LARGE -> VhMsg.create(inflater, parent, MsgPartMarketLargeHolder())
        // A money request in a dialog whose id is above 2000000000 gets this chat holder; in any
        // other dialog it gets the personal holder above.
        AdapterEntryList.TYPE_PART_MONEY_REQUEST_CHAT -> VhMsg.create(inflater, parent, MsgPartMoneyRequestChatHolder.create(inflater, parent))
        else -> throw IllegalArgumentException("Unknown view type $viewType")
    }
}
