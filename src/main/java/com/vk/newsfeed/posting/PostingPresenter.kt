/*
 * Holds the post being written and coordinates the composer's parts. The content lives in fields
 * here, with the place kept apart from the attachment list. The header, poster, attachments,
 * settings, text and mention parts are plugged in through setters and told about changes. Pickers
 * open as fragments over the composer, and their picks return through onActivityResult, keyed by
 * the request codes below. Drafts and sending go through PostingInteractor, and PostingDraftHelper
 * decides whether there is anything to send.
 */
package com.vk.newsfeed.posting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.vk.newsfeed.posting.attachments.gallery.PostingAttachGalleryFragment
import com.vk.api.base.Document
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.PostTopic
import com.vk.dto.music.MusicTrack
import com.vk.mentions.MentionProfile
import com.vk.navigation.Navigator
import com.vk.newsfeed.posting.attachments.AttachGoodFragment
import com.vk.newsfeed.posting.attachments.PostingAttachLocationFragment
import com.vk.newsfeed.posting.attachments.PostingPollEditorFragment
import com.vk.dto.polls.Poll
import com.vk.dto.geo.GeoLocation
import com.vk.mentions.MentionSelectInterfaces
import com.vk.mentions.MentionSelectViewController
import com.vk.newsfeed.posting.dto.PostingRequestParams
import com.vk.newsfeed.posting.helpers.PostingAttachmentsHelper
import com.vk.newsfeed.posting.helpers.PostingDraftHelper
import com.vk.newsfeed.posting.settings.PostingSettingsFragmentBuilder
import com.vk.newsfeed.posting.settings.PostingSettingsOptions
import com.vk.newsfeed.posting.dto.PosterPreviewItem
import com.vk.newsfeed.posting.viewpresenter.header.HeaderPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.text.TextPostingPresenter
import com.vk.sharing.target.Target
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AudioAttachment
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.GeoAttachment
import com.vtosters.lite.attachments.PendingDocumentAttachment
import com.vtosters.lite.attachments.PendingPhotoAttachment
import com.vtosters.lite.attachments.PendingVideoAttachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.PollAttachment
import com.vtosters.lite.attachments.VideoAttachment
import java.util.Date

/**
 * The composer's presenter: holds the post being written (text, attachments, place, options),
 * keeps it as a draft when the screen is left and sends it when it can be published.
 */
class PostingPresenter(private val view: PostingFragmentView, private val interactor: PostingInteractor) :
    PostingContractsPostModel, PostingContracts, PostingSettingsOptions, PostingAttachmentsHelper.AttachmentsSink,
    PostingContractsSettingsModel, MentionSelectInterfaces, PostingContracts.BottomPanelPostingPresenter, PostingContractsPostingView {

    /**
     * Holds everything attached except the place, which is kept in geo; only this list counts
     * towards maxAttachmentCount.
     */
    private val attachments = ArrayList<Attachment>()
    /**
     * Never null: setMessage turns null into an empty string.
     */
    private var message: String = ""
    private var title: String? = null
    private var geo: GeoAttachment? = null
    private var requestParams: PostingRequestParams? = null
    private var target: Target? = null
    private var scheduledAt: Date? = null
    /**
     * The poster background id, set when a strip item is tapped and read through getStyleId.
     */
    private var styleId: Int? = null
    private var signed = false
    private var friendsOnly = false
    private var pinned = false
    private var anonymous = false
    private var suggested = false
    private var closedComments = false
    /**
     * Starts on, unlike the other options, which all start off.
     */
    private var notificationsOn = true
    private val topics = ArrayList<PostTopic>()
    /**
     * Stays -1 until a topic is set.
     */
    private var topicId = -1
    private var scheduleChipShown = true
    private var postponePanelHidden = true
    private var postponeTimeShown = false
    private var settingsActive = false
    private var copyright: String? = null
    /**
     * Set only from the settings screen's result and passed to PostingInteractor.publish as
     * markedAsAds.
     */
    private var markedAsAds = false

    /**
     * Both are set after construction, so every call on them goes through ?. and does nothing
     * while they are unset.
     */
    var textPresenter: TextPostingPresenter? = null
        private set
    var mentionController: MentionSelectViewController? = null
        private set

    fun setTextPresenter(presenter: TextPostingPresenter) { textPresenter = presenter }
    fun setMentionController(controller: MentionSelectViewController) { mentionController = controller }

    /**
     * Like the two above, these start null, and every call on them is skipped until their setter
     * runs.
     */
    private var headerPresenter: HeaderPostingPresenter? = null
    private var posterPresenter: PostingContractsPosterPresenter? = null
    private var attachmentsPresenter: PostingContractsAttachmentsPresenter? = null
    private var settingsPresenter: PostingSettingsPresenterContract? = null
    private var bottomPanel: PostingContracts.BottomPanelPostingController? = null

    fun setHeaderPresenter(presenter: HeaderPostingPresenter) { headerPresenter = presenter }
    fun setPosterPresenter(presenter: PostingContractsPosterPresenter) { posterPresenter = presenter }
    fun setAttachmentsPresenter(presenter: PostingContractsAttachmentsPresenter) { attachmentsPresenter = presenter }
    fun setSettingsPresenter(presenter: PostingSettingsPresenterContract) { settingsPresenter = presenter }
    fun setBottomPanelController(controller: PostingContracts.BottomPanelPostingController) { bottomPanel = controller }

    /** Whether the post holds something to send (the send button follows it). */
    fun canPublish(): Boolean = draftHelper.canPublish()

    /** The post's text or attachments changed. */
    private fun onContentChanged() {
        headerPresenter?.onContentChanged()
    }

    /**
     * draftHelper takes this helper, so the helper must be declared first; both receive this
     * presenter while it is still being constructed.
     */
    val attachmentsHelper = PostingAttachmentsHelper(this, this).also { it.contracts = this }
    val draftHelper = PostingDraftHelper(this, attachmentsHelper)

    val attachmentCount: Int
        get() = attachments.size

    /**
     * Only the list is counted, so with 9 attachments and a place hasFreeSlots is true, and with
     * 10 it is false.
     */
    val maxAttachmentCount: Int = 10

    fun hasFreeSlots(): Boolean = attachmentCount < maxAttachmentCount

    fun showLimitsExceeded() {
        view.showErrorRes(R.string.posting_attachments_limit)
    }

    /** Reads the wall to post to ("owner_id") and brings back an unsent draft. */
    fun onCreate(args: Bundle?) {
        // Without owner_id, requestParams is left for setTarget to fill.
        if (args != null && args.containsKey("owner_id")) {
            requestParams = PostingRequestParams(args.getInt("owner_id"))
        }
        // The draft lives in PostingInteractor's companion, so one saved by an earlier composer
        // comes back here.
        interactor.loadDraft()?.let { draftHelper.restoreDraft(it) }
    }

    /** The poster's backgrounds are loaded each time the screen's views are made. */
    fun onViewCreated(args: Bundle?) {
        onContentChanged()
        // The empty error handler keeps a failed load from reaching RxJava's global error handler;
        // the poster then gets no settings.
        view.addDisposable(interactor.loadPosterSettings().subscribe({ posterPresenter?.onSettingsLoaded(it) }, {}))
    }

    fun onConfigurationChanged() {
    }

    /** The close button: a post with something written asks first; an empty one just closes. */
    fun onCloseClick() {
        if (draftHelper.canPublish()) view.showExitNewPostDialog() else view.finish()
    }

    /** The wall the post goes to, picked in the header. */
    fun setTarget(target: Target) {
        this.target = target
        // Replaces any owner_id from the arguments; publish still prefers the draft helper's owner
        // when it has one.
        requestParams = PostingRequestParams(target.id)
    }

    /** Editing is not offered here: "publish without changes" sends the post as it stands. */
    fun publishWithoutChanges() = publish()

    fun removeAttachment(attachment: Attachment) {
        // The place is compared by identity, since it is not in the list; anything else is removed
        // from the list by equals.
        if (attachment === geo) geo = null else attachments.remove(attachment)
        // As in onAttach, the previews are refreshed and the header is told the content changed.
        attachmentsPresenter?.onAttachmentsChanged()
        onContentChanged()
    }

    /** The photos and videos picked in the gallery (menu ids 1, 2), a document (4), the poll made in the editor (5) or a good picked on the goods screen (6) come back here and are attached. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each branch returns after its own request code. A result other than RESULT_OK falls
        // through every branch to the final check, which then returns without doing anything.
        if (requestCode == REQUEST_SETTINGS && resultCode == Activity.RESULT_OK) {
            data?.let(::onSettingsResult)
            return
        }
        if (requestCode == REQUEST_GOOD && resultCode == Activity.RESULT_OK) {
            // The good comes back as a Parcelable under "good" and is passed to the helper as it
            // is.
            data?.getParcelableExtra<Parcelable>("good")?.let(attachmentsHelper::attachParcelable)
            return
        }
        // The place picker hands back the place and the address of the device's position.
        if (requestCode == REQUEST_PLACE && resultCode == Activity.RESULT_OK) {
            val place = data?.getParcelableExtra<GeoLocation>("place") ?: return
            // onAttach stores the place in geo, so a new place replaces any earlier one rather
            // than adding a second.
            onAttach(GeoAttachment(place.latitude, place.longitude, place.title, place.address ?: data.getStringExtra("address")))
            return
        }
        if (requestCode == REQUEST_POLL && resultCode == Activity.RESULT_OK) {
            // Only the poll's owner, id and question are kept in the attachment.
            data?.getParcelableExtra<Poll>("poll")?.let { attachmentsHelper.attachPoll(PollAttachment(it.ownerId, it.id, it.question)) }
            return
        }
        // The system's file picker hands back the document picked.
        if (requestCode == REQUEST_DOCUMENT && resultCode == Activity.RESULT_OK) {
            // The content Uri is kept as a string in a pending document, which
            // PostingInteractor.publish uploads instead of sending an id.
            data?.data?.let { attachmentsHelper.attachDocumentsFromDevice(listOf(PendingDocumentAttachment(it.toString()))) }
            return
        }
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK) return
        // The gallery hands back every file picked ("result_files"), attached while there is room: its videos are its
        // mp4 and 3gp files, the rest photos.
        val picked = data?.getBundleExtra("result_attachments")?.getParcelableArrayList<android.net.Uri>("result_files")
        // Falls back to the single Uri in data when there is no list, and to an empty list when
        // there is neither.
        val uris = picked?.map { it.toString() } ?: listOfNotNull(data?.data?.toString())
        // A Uri ending in .mp4 or .3gp goes to videos; anything else, such as one ending in .jpg,
        // goes to photos.
        val (videos, photos) = uris.partition { it.endsWith(".mp4") || it.endsWith(".3gp") }
        attachmentsHelper.attachPhotosAndVideosFromDevice(photos, videos)
    }

    // The bottom panel. The photo (1) and video (2) open the device's gallery (its photos and videos), the place (3) and
    // goods (6) their pickers, the document (4) the system's file picker, the poll (5) the poll editor, for the post's wall.
    override fun onMenuItemSelected(id: Int) {
        // Ids outside 1 to 6 do nothing.
        when (id) {
            // The photo and video items open the same gallery; the pick is split by file type when
            // it returns.
            1, 2 -> if (hasFreeSlots()) openPicker(Navigator(PostingAttachGalleryFragment::class.java), REQUEST_PHOTO) else showLimitsExceeded()
            // The place has no slot check, because it lands in geo, not in the counted list.
            3 -> openPicker(Navigator(PostingAttachLocationFragment::class.java), REQUEST_PLACE)
            4 -> if (hasFreeSlots()) openDocumentPicker() else showLimitsExceeded()
            // The poll editor gets the post's wall as owner_id, taking the draft's owner first,
            // when either is known.
            5 -> if (hasFreeSlots()) openPicker(Navigator(PostingPollEditorFragment::class.java).also { editor ->
                (draftHelper.ownerId ?: requestParams?.ownerId)?.let { editor.args.putInt("owner_id", it) }
            }, REQUEST_POLL) else showLimitsExceeded()
            6 -> if (hasFreeSlots()) openPicker(Navigator(AttachGoodFragment::class.java), REQUEST_GOOD) else showLimitsExceeded()
        }
    }

    /** Any kind of file, picked in the system's file picker, comes back to onActivityResult. */
    private fun openDocumentPicker() {
        // This works only when the screen is a Fragment; otherwise nothing opens.
        val fragment = view as? androidx.fragment.app.Fragment ?: return
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_DOCUMENT)
    }

    /** The goods, place, poll or settings screen takes the composer's place; its pick comes back to onActivityResult. */
    private fun openPicker(screen: Navigator, requestCode: Int) {
        val fragment = view as? androidx.fragment.app.Fragment ?: return
        val picker = screen.fragment()
        // setTargetFragment ties the picker's result to the composer under requestCode, which
        // onActivityResult uses to tell the pickers apart.
        @Suppress("DEPRECATION")
        picker.setTargetFragment(fragment, requestCode)
        // The composer is hidden, not replaced, so its views and what is written stay as they are.
        fragment.parentFragmentManager.beginTransaction()
            .hide(fragment)
            .add(fragment.id, picker)
            .addToBackStack(null)
            .commit()
    }

    override fun hasPlace(): Boolean = geo != null
    override fun hasPoll(): Boolean = attachments.any { it is com.vtosters.lite.attachments.PollAttachment }
    override fun isAttachAllowed(): Boolean = hasFreeSlots()
    override fun onCloseRequested() = onCloseClick()
    /** The panel's settings button opens the post settings screen with the post's options; back brings them to onActivityResult. */
    override fun onCopyrightClicked() {
        // Closing comments by key and adding a source link are always offered; the switches for
        // the options now on are then set to match the post.
        val settings = PostingSettingsFragmentBuilder().withCopyrightAllowed().withKeyCommentsClosingEnabled()
        if (closedComments) settings.withCommentsClosing()
        if (notificationsOn) settings.withNotifications()
        if (markedAsAds) settings.withAd()
        // Only a community's post can be marked as an ad.
        if ((draftHelper.ownerId ?: requestParams?.ownerId ?: 0) >= 0) settings.withoutAdAvailable()
        // The current source link is passed along when there is one.
        copyright?.let { settings.withCopyrightLink(it) }
        openPicker(settings, REQUEST_SETTINGS)
    }

    /** The settings screen's switches; a citation switched on shows the source chip, where its link is given. */
    private fun onSettingsResult(data: Intent) {
        // Each switch falls back to its current value, so a missing extra changes nothing.
        closedComments = data.getBooleanExtra("commentsClosing", closedComments)
        notificationsOn = data.getBooleanExtra("notifications", notificationsOn)
        markedAsAds = data.getBooleanExtra("ad", markedAsAds)
        // With the citation off, the source is removed whatever its state. With it on and no link
        // yet, the chip is made active. With it on and a link already set, nothing happens.
        when {
            !data.getBooleanExtra("copyright", false) -> settingsPresenter?.onCopyrightDeleteClick()
            copyright == null -> settingsPresenter?.setScheduleActive(true)
        }
    }
    override fun onMentionClicked() { textPresenter?.showSuggestions() }
    /** The poster button opens the strip of backgrounds (the panel's state 1, set by hideError). */
    override fun onPosterClicked() {
        bottomPanel?.hideError()
        posterPresenter?.requestFocus()
    }
    override fun onPosterSaved() {}
    override fun onPreviewItemClicked(item: PosterPreviewItem) {
        // The item is selected with init false and color 0, and its photoId then becomes the
        // post's style id.
        posterPresenter?.selectPreviewItem(item, false, 0)
        styleId = item.photoId
    }

    // The poster part: the strip of backgrounds and the limits of its text.
    override fun showTextLimitReached() = view.showErrorRes(R.string.posting_poster_text_limit)
    override fun setPreviewItems(items: List<PosterPreviewItem>, keepSelection: Boolean) {
        bottomPanel?.setPreviewItems(items)
        // With backgrounds to pick from, the poster button is shown.
        if (items.isNotEmpty()) bottomPanel?.setPreviewEnabled(true)
    }
    override fun onBackgroundChanged() {}
    override fun onCategorySelected(categoryId: String, itemKey: String, position: Int) {
        // Category jumps and item scrolls both pass animFling true.
        bottomPanel?.scrollPosterPreviewItemToPosition(position, true)
    }
    /**
     * Poster text replaces the whole message, so the header is told through setMessage.
     */
    override fun onPosterTextChanged(text: CharSequence) = setMessage(text.toString())
    override fun scrollToPreviewItem(item: PosterPreviewItem, index: Int) {
        bottomPanel?.scrollPosterPreviewItemToPosition(index, true)
    }

    // Mention suggestions typed on a poster go to the same mention sheet as the text's.
    override fun setQuery(str: String?) { mentionController?.onQueryChanged(str ?: "") }
    /**
     * The cursor and mention-start events are ignored here; only the query reaches the sheet.
     */
    override fun onCursorInMention(i: Int) {}
    override fun onNoMentionTyped() {}
    override fun onMentionStartChanged(num: Int?, i: Int) {}

    /** Leaving the screen keeps what was written as a draft; an empty post leaves no draft. */
    fun onExit() {
        // canPublish decides both ways, so a post emptied before leaving also deletes an older
        // draft.
        if (draftHelper.canPublish()) interactor.saveDraft(draftHelper.buildDraft()) else interactor.deleteDraft()
    }

    /** Sends the post; a post with no text, no attachment and no schedule is not sent. */
    fun publish() {
        if (!draftHelper.canPublish()) return
        // The draft helper's owner wins over the one from the arguments or the header; null sends
        // to the user's own wall.
        val ownerId = draftHelper.ownerId ?: requestParams?.ownerId
        // The request is wrapped by bindLifecycle before subscribing, and the disposable is handed
        // to the screen. The draft is deleted only after the send succeeds, so a failure leaves
        // any stored draft in place.
        view.addDisposable(view.bindLifecycle(interactor.publish(draftHelper.buildDraft(), ownerId, copyright, markedAsAds)).subscribe({
            interactor.deleteDraft()
            view.finish()
        }, { error ->
            if (error is VKApiExecutionException) view.showApiError(error) else view.showErrorRes(R.string.posting_error)
        }))
    }

    override fun onAttach(attachment: Attachment) {
        // There is no slot check here; onMenuItemSelected checks hasFreeSlots before opening the
        // pickers that add to the list.
        if (attachment is GeoAttachment) geo = attachment else attachments += attachment
        attachmentsPresenter?.onAttachmentsChanged()
        onContentChanged()
    }

    override fun onAttachments(attachments: List<Attachment>) {
        // Each item goes through onAttach, so the previews and the header are told once per item.
        attachments.forEach(::onAttach)
    }

    override fun getTitle(): String? = title
    override fun setTitle(title: String?) { this.title = title }
    override fun getMessage(): String = message
    override fun setMessage(message: String?) {
        this.message = message ?: ""
        onContentChanged()
    }
    override fun getText(): CharSequence = message
    /**
     * Returns a copy, so callers cannot change the presenter's list.
     */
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
    /**
     * null clears the post's schedule too.
     */
    override fun setPostponeDate(date: Date?) { scheduledAt = date }
    override fun isScheduled(): Boolean = scheduledAt != null
    override fun hideScheduleChip() { scheduleChipShown = false }
    override fun showPostponePanel() { postponePanelHidden = false }
    override fun isPostponePanelHidden(): Boolean = postponePanelHidden
    override fun setPostponePanelHidden(hidden: Boolean) { postponePanelHidden = hidden }
    override fun isPostponeTimeShown(): Boolean = postponeTimeShown
    override fun setPostponeTimeShown(shown: Boolean) { postponeTimeShown = shown }
    override fun setSettingsActive(active: Boolean) { settingsActive = active }
    override fun getCopyright(): String? = copyright
    override fun setCopyright(link: String?) { copyright = link }

    /**
     * Pending files are matched by fileUri, and uploaded items by owner and id.
     */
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

    // The mention sheet: a chosen profile is written into the text (clubs have negative ids).
    override fun onModelSelected(model: MentionProfile) {
        // mentionName is preferred, then fullName; a profile with neither inserts nothing.
        val name = model.mentionName ?: model.fullName ?: return
        // An id of -15 gives insertMention(15, name, true); a user id of 15 gives (15, name,
        // false).
        textPresenter?.insertMention(Math.abs(model.id), name, model.id < 0)
    }

    /**
     * The remaining sheet events go to the shared defaults of MentionSelectInterfaces.
     */
    override fun onReset() = MentionSelectInterfaces.SelectInterfacesDefaults.defaultReset(this)
    override fun onAttachmentSelected(attach: Attachment) =
        MentionSelectInterfaces.SelectInterfacesDefaults.defaultAttachmentSelected(this, attach)
    override fun onError(th: Throwable) = MentionSelectInterfaces.SelectInterfacesDefaults.defaultError(this, th)
    override fun onLoading(z: Boolean) = MentionSelectInterfaces.SelectInterfacesDefaults.defaultLoading(this, z)
    override fun onHide() = MentionSelectInterfaces.SelectInterfacesDefaults.defaultHide(this)
    override fun onDismiss() = MentionSelectInterfaces.SelectInterfacesDefaults.defaultDismiss(this)

    companion object {
        // Distinct codes let onActivityResult tell each picker's result apart; a code outside
        // these is ignored there.
        const val REQUEST_PHOTO = 10
        const val REQUEST_GOOD = 11
        const val REQUEST_PLACE = 12
        const val REQUEST_SETTINGS = 13
        const val REQUEST_DOCUMENT = 14
        const val REQUEST_POLL = 15
    }
}
