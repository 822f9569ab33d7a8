package com.vk.newsfeed.posting

import android.os.Bundle
import com.vk.api.base.Document
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.PostTopic
import com.vk.dto.music.MusicTrack
import com.vk.newsfeed.posting.dto.PostingRequestParams
import com.vk.newsfeed.posting.helpers.PostingAttachmentsHelper
import com.vk.newsfeed.posting.helpers.PostingDraftHelper
import com.vk.newsfeed.posting.settings.PostingSettingsProviders1
import com.vk.sharing.target.Target
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AudioAttachment
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.GeoAttachment
import com.vtosters.lite.attachments.PendingDocumentAttachment
import com.vtosters.lite.attachments.PendingPhotoAttachment
import com.vtosters.lite.attachments.PendingVideoAttachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.VideoAttachment
import java.util.Date

/**
 * The composer's presenter: holds the post being written (text, attachments, place, options),
 * keeps it as a draft when the screen is left and sends it when it can be published.
 */
class PostingPresenter(private val view: PostingFragmentView, private val interactor: PostingInteractor) :
    PostingContracts14, PostingContracts, PostingSettingsProviders1, PostingAttachmentsHelper.AttachmentsSink,
    PostingContractsSettingsModel {

    private val attachments = ArrayList<Attachment>()
    private var message: String = ""
    private var title: String? = null
    private var geo: GeoAttachment? = null
    private var requestParams: PostingRequestParams? = null
    private var target: Target? = null
    private var scheduledAt: Date? = null
    private var styleId: Int? = null
    private var signed = false
    private var friendsOnly = false
    private var pinned = false
    private var anonymous = false
    private var suggested = false
    private var closedComments = false
    private var notificationsOn = true
    private val topics = ArrayList<PostTopic>()
    private var topicId = -1
    private var scheduleChipShown = true
    private var postponePanelHidden = true
    private var postponeTimeShown = false
    private var settingsActive = false

    val attachmentsHelper = PostingAttachmentsHelper(this, this).also { it.contracts = this }
    val draftHelper = PostingDraftHelper(this, attachmentsHelper)

    val attachmentCount: Int
        get() = attachments.size

    val maxAttachmentCount: Int = 10

    fun hasFreeSlots(): Boolean = attachmentCount < maxAttachmentCount

    fun showLimitsExceeded() {
        view.showErrorRes(R.string.posting_attachments_limit)
    }

    /** Reads the wall to post to ("owner_id") and brings back an unsent draft. */
    fun onCreate(args: Bundle?) {
        if (args != null && args.containsKey("owner_id")) {
            requestParams = PostingRequestParams(args.getInt("owner_id"))
        }
        interactor.loadDraft()?.let { draftHelper.restoreDraft(it) }
    }

    /** Leaving the screen keeps what was written as a draft; an empty post leaves no draft. */
    fun onExit() {
        if (draftHelper.canPublish()) interactor.saveDraft(draftHelper.buildDraft()) else interactor.deleteDraft()
    }

    /** Sends the post; a post with no text, no attachment and no schedule is not sent. */
    fun publish() {
        if (!draftHelper.canPublish()) return
        view.showProgress()
        val ownerId = draftHelper.ownerId ?: requestParams?.ownerId
        view.addDisposable(view.bindLifecycle(interactor.publish(draftHelper.buildDraft(), ownerId)).subscribe({
            view.hideProgress()
            interactor.deleteDraft()
            view.finish()
        }, { error ->
            view.hideProgress()
            if (error is VKApiExecutionException) view.showApiError(error) else view.showErrorRes(R.string.posting_error)
        }))
    }

    override fun onAttach(attachment: Attachment) {
        if (attachment is GeoAttachment) geo = attachment else attachments += attachment
    }

    override fun onAttachments(attachments: List<Attachment>) {
        attachments.forEach(::onAttach)
    }

    override fun getTitle(): String? = title
    override fun setTitle(title: String?) { this.title = title }
    override fun getMessage(): String = message
    override fun setMessage(message: String?) { this.message = message ?: "" }
    override fun getText(): CharSequence = message
    override fun getAttachments(): List<Attachment> = ArrayList(attachments)
    override fun getAttachmentsCount(): Int = attachments.size
    override fun getGeo(): GeoAttachment? = geo
    override fun getRequestParams(): PostingRequestParams? = requestParams
    override fun getTarget(): Target? = target
    override fun getScheduledAt(): Date? = scheduledAt
    override fun setScheduledAt(date: Date?) { scheduledAt = date }
    override fun isAnonymous(): Boolean = anonymous
    override fun setAnonymous(anonymous: Boolean) { this.anonymous = anonymous }
    override fun isSuggested(): Boolean = suggested
    override fun setSuggested(suggested: Boolean) { this.suggested = suggested }
    override fun isClosedComments(): Boolean = closedComments
    override fun setClosedComments(closed: Boolean) { closedComments = closed }
    override fun isNotificationsOn(): Boolean = notificationsOn
    override fun setNotificationsOn(on: Boolean) { notificationsOn = on }
    override fun getStyleId(): Int? = styleId
    override fun setStyleId(styleId: Int) { this.styleId = styleId }
    override fun isSigned(): Boolean = signed
    override fun setSigned(signed: Boolean) { this.signed = signed }
    override fun isFriendsOnly(): Boolean = friendsOnly
    override fun setFriendsOnly(friendsOnly: Boolean) { this.friendsOnly = friendsOnly }
    override fun isPinned(): Boolean = pinned
    override fun setPinned(pinned: Boolean) { this.pinned = pinned }

    override fun getTopics(): List<PostTopic> = ArrayList(topics)
    override fun getTopicId(): Int = topicId
    override fun setTopicId(topicId: Int) { this.topicId = topicId }

    /** The moment a postponed post goes out: the post's schedule. */
    override fun getPostponeDate(): Date? = scheduledAt
    override fun setPostponeDate(date: Date?) { scheduledAt = date }
    override fun isScheduled(): Boolean = scheduledAt != null
    override fun hideScheduleChip() { scheduleChipShown = false }
    override fun showPostponePanel() { postponePanelHidden = false }
    override fun isPostponePanelHidden(): Boolean = postponePanelHidden
    override fun setPostponePanelHidden(hidden: Boolean) { postponePanelHidden = hidden }
    override fun isPostponeTimeShown(): Boolean = postponeTimeShown
    override fun setPostponeTimeShown(shown: Boolean) { postponeTimeShown = shown }
    override fun setSettingsActive(active: Boolean) { settingsActive = active }

    override fun containsPhoto(fileUri: String): Boolean = attachments.any { it is PendingPhotoAttachment && it.fileUri == fileUri }
    override fun containsPhoto(photo: PhotoAttachment): Boolean =
        attachments.any { it is PhotoAttachment && it.ownerId == photo.ownerId && it.id == photo.id }
    override fun containsPhoto(): Boolean = attachments.any { it is PhotoAttachment || it is PendingPhotoAttachment }
    override fun restorePendingVideo(fileUri: String): Attachment? =
        if (attachments.any { it is PendingVideoAttachment && it.fileUri == fileUri }) null else PendingVideoAttachment(fileUri)
    override fun containsMusic(track: MusicTrack): Boolean =
        attachments.any { it is AudioAttachment && it.musicTrack.ownerId == track.ownerId && it.musicTrack.id == track.id }
    override fun containsVideo(video: VideoFile): Boolean =
        attachments.any { it is VideoAttachment && it.video.ownerId == video.ownerId && it.video.vid == video.vid }
    override fun containsVideo(): Boolean = attachments.any { it is VideoAttachment || it is PendingVideoAttachment }
    override fun containsDocument(document: Document): Boolean =
        attachments.any { it is DocumentAttachment && it.document.ownerId == document.ownerId && it.document.id == document.id }
    override fun containsDocument(document: PendingDocumentAttachment): Boolean =
        attachments.any { it is PendingDocumentAttachment && it.fileUri == document.fileUri }
    override fun containsDocument(): Boolean = attachments.any { it is DocumentAttachment || it is PendingDocumentAttachment }
}
