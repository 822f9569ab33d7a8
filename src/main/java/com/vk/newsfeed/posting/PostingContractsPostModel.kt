/*
 * Exposes the post being written as plain getters and setters, which PostingPresenter implements
 * over its own fields. The message is read as a non-null String although its setter takes null;
 * the presenter stores null as an empty string. The place is kept apart from the attachment list,
 * so getAttachmentsCount does not count it.
 */
package com.vk.newsfeed.posting

import com.vk.dto.common.Attachment
import com.vk.newsfeed.posting.dto.PostingRequestParams
import com.vk.sharing.target.Target
import com.vtosters.lite.attachments.GeoAttachment
import java.util.Date

/**
 * The post being written, as the composer's parts read and set it: its text, attachments, place,
 * target wall, schedule and options.
 */
interface PostingContractsPostModel {
    fun getTitle(): String?
    fun setTitle(title: String?)
    fun getMessage(): String
    fun setMessage(message: String?)
    fun getText(): CharSequence
    fun getAttachments(): List<Attachment>
    fun getAttachmentsCount(): Int
    fun getGeo(): GeoAttachment?
    fun getRequestParams(): PostingRequestParams?
    fun getTarget(): Target?
    fun getScheduledAt(): Date?
    fun setScheduledAt(date: Date?)
    fun isAnonymous(): Boolean
    fun setAnonymous(anonymous: Boolean)
    fun isSuggested(): Boolean
    fun setSuggested(suggested: Boolean)
    fun isClosedComments(): Boolean
    fun setClosedComments(closed: Boolean)
    fun isNotificationsOn(): Boolean
    fun setNotificationsOn(on: Boolean)
    fun getStyleId(): Int?
    fun setStyleId(styleId: Int)
}
