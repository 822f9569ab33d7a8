/*
 * Keeps the composer's session state and sends posts. The draft and the shared instance live in
 * the companion, so a saved draft outlives any instance and any release. getInstance counts users,
 * and release clears the shared instance when the count returns to zero. publish builds a
 * wall.post request from a draft and, on an io thread, turns each attachment into an id, uploading
 * device files first. It then executes the request and delivers the Post on the main thread.
 */
package com.vk.newsfeed.posting

import android.net.Uri
import com.vk.api.wall.NewPostRequest
import com.vk.api.wall.WallGetPosterSettings
import com.vk.core.util.AppContextHolder
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.posting.dto.PostingDraft
import com.vk.newsfeed.posting.dto.PosterSettings
import com.vtosters.lite.attachments.MarketAttachment
import com.vtosters.lite.attachments.PendingDocumentAttachment
import com.vtosters.lite.attachments.PendingPhotoAttachment
import com.vtosters.lite.attachments.PendingVideoAttachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.PollAttachment
import com.vtosters.lite.utils.PostPublisher
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The composer's model: keeps the unsent draft while the app runs and sends the post (wall.post).
 * One instance is shared by the screens of a composer session (getInstance / release).
 */
class PostingInteractor private constructor() {

    fun loadDraft(): PostingDraft? = draft

    /**
     * The parameter is also named draft and would shadow the companion's field, hence the
     * Companion qualifier.
     */
    fun saveDraft(draft: PostingDraft) {
        Companion.draft = draft
    }

    fun deleteDraft() {
        draft = null
    }

    /** The composer opens another screen (a profile, a picker) and comes back to the same post. */
    var isNavigatedAway = false
        private set

    /**
     * Only this method changes isNavigatedAway, and nothing here sets it back, so it stays true
     * for the life of this instance.
     */
    fun onNavigateAway() {
        isNavigatedAway = true
    }

    /** Sends the post described by the draft to the wall of ownerId (null: the user's own wall), with its source link if it has one, marked as an ad if asked. */
    fun publish(draft: PostingDraft, ownerId: Int?, copyright: String? = null, markedAsAds: Boolean = false): Observable<Post> {
        val request = NewPostRequest()
        ownerId?.let { request.param("owner_id", it) }
        request.param("message", draft.message)
        draft.geo?.let {
            request.param("lat", it.lat.toString())
            request.param("long", it.lon.toString())
        }
        // The schedule goes as whole seconds: a Date whose time is 90500 ms gives publish_date 90,
        // the remainder dropped by integer division.
        draft.scheduledAt?.let { request.param("publish_date", it.time / 1000) }
        draft.styleId?.let { request.param("poster_bkg_id", it) }
        copyright?.let { request.param("copyright", it) }
        request.param("signed", draft.isSigned)
        request.param("friends_only", draft.isFriendsOnly)
        request.param("close_comments", draft.isClosedComments)
        // The API flag is the opposite of the draft's: with notifications on, mute_notifications
        // is sent as false.
        request.param("mute_notifications", !draft.isNotificationsOn)
        if (markedAsAds) request.param("mark_as_ads", 1)
        // A photo, video or document from the device is uploaded first (off the main thread), then posted with the rest.
        return Observable.fromCallable {
            // This runs when the Observable is subscribed, not when publish is called, so uploads
            // happen on the io scheduler. An attachment with no id that cannot be uploaded is not
            // added to the request.
            draft.attachments?.forEach { attachment ->
                (attachmentId(attachment) ?: upload(attachment))?.let(request::addAttachment)
            }
            request.executeSync()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /** The poster's backgrounds and limits (wall.getPosterSettings). */
    fun loadPosterSettings(): Observable<PosterSettings> = WallGetPosterSettings().toUiObservable()

    /**
     * Device files are read from their fileUri, parsed to a Uri for PostPublisher; any other kind
     * gives null.
     */
    private fun upload(attachment: Attachment): String? = when (attachment) {
        is PendingPhotoAttachment -> PostPublisher.uploadPhoto(AppContextHolder.context, Uri.parse(attachment.fileUri))
        is PendingVideoAttachment -> PostPublisher.uploadVideo(AppContextHolder.context, Uri.parse(attachment.fileUri))
        is PendingDocumentAttachment -> PostPublisher.uploadDocument(AppContextHolder.context, Uri.parse(attachment.fileUri))
        else -> null
    }

    /**
     * Builds the id from the type, the owner id and the item id: a photo with ownerId -5 and id 7
     * gives "photo-5_7". Any other kind gives null and falls back to upload.
     */
    private fun attachmentId(attachment: Attachment): String? = when (attachment) {
        is PhotoAttachment -> "photo${attachment.ownerId}_${attachment.id}"
        is PollAttachment -> "poll${attachment.ownerId}_${attachment.pollId}"
        is MarketAttachment -> "market${attachment.good.ownerId}_${attachment.good.id}"
        else -> null
    }

    companion object {
        private var draft: PostingDraft? = null
        private var shared: PostingInteractor? = null
        private var users = 0

        @JvmStatic
        fun getInstance(): PostingInteractor {
            users++
            return shared ?: PostingInteractor().also { shared = it }
        }

        private val tracker = PostingTracker()

        /** Counts how the composer's steps end. */
        @JvmStatic
        fun postingTracker(): PostingTracker = tracker

        /** The instance of the composer now open (a new one when none is). */
        @JvmStatic
        fun instance(): PostingInteractor = shared ?: getInstance()

        @JvmStatic
        fun release() {
            // Two getInstance calls make users 2. The first release leaves 1 and keeps the
            // instance; the second drops it to 0 and clears shared. A release at 0 changes
            // nothing.
            if (users > 0 && --users == 0) shared = null
        }
    }
}

/** Counts the composer's steps that ended well (a poster made, a post sent). */
class PostingTracker {
    var successCount = 0
        private set

    fun reportSuccess() {
        successCount++
    }
}
