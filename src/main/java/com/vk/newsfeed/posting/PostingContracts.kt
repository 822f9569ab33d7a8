/*
 * Gathers the composer's contracts: the post's content checks, the bottom panel's view-side
 * controller, and the presenter its buttons call. The controller binds its views from
 * onViewCreated through bindView, and it takes the two poster callbacks.
 */
package com.vk.newsfeed.posting

import android.view.View
import com.vk.api.base.Document
import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile
import com.vk.dto.music.MusicTrack
import com.vk.newsfeed.posting.dto.PosterPreviewItem
import com.vtosters.lite.attachments.PendingDocumentAttachment
import com.vtosters.lite.attachments.PhotoAttachment

/**
 * What the post already holds, asked before a new attachment is added so that nothing is attached
 * twice and links go only into posts without media.
 */
interface PostingContracts {
    /**
     * The overloads check by local file uri or by attachment; the no-argument forms ask whether
     * any attachment of that kind is present.
     */
    fun containsPhoto(fileUri: String): Boolean
    fun containsPhoto(photo: PhotoAttachment): Boolean
    fun containsPhoto(): Boolean
    fun restorePendingVideo(fileUri: String): Attachment?
    fun containsMusic(track: MusicTrack): Boolean
    fun containsVideo(video: VideoFile): Boolean
    fun containsVideo(): Boolean
    fun containsDocument(document: Document): Boolean
    fun containsDocument(document: PendingDocumentAttachment): Boolean
    fun containsDocument(): Boolean

    /** The composer's bottom panel: the attach buttons, the poster strip and the more menu. */
    interface BottomPanelPostingController : PostingContractsBottomPanelView, PostingChildView<BottomPanelPostingPresenter> {
        fun bindView(view: View)
        /**
         * This default routes the PostingChildView hook to bindView, so implementations put their
         * view setup there.
         */
        override fun onViewCreated(view: View) = bindView(view)
        fun onPosterClosed()
        fun onPosterSaved()
    }

    /** What the bottom panel's buttons and menu ask of the composer (menu ids: 0 header button, 1 photo, 2 video, 3 place, 4 document, 5 poll, 6 goods). */
    interface BottomPanelPostingPresenter {
        fun hasPlace(): Boolean
        fun hasPoll(): Boolean
        fun isAttachAllowed(): Boolean
        fun onCloseRequested()
        fun onCopyrightClicked()
        fun onMentionClicked()
        fun onMenuItemSelected(id: Int)
        fun onPosterClicked()
        fun onPosterSaved()
        fun onPreviewItemClicked(item: PosterPreviewItem)
    }
}
