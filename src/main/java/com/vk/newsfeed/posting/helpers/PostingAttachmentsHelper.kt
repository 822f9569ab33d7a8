/*
 * Checks the presenter's attachment limit for a post, turns picked items into Attachment objects
 * and hands them to an AttachmentsSink, one at a time or as a batch. Duplicates are dropped
 * whenever the optional contracts reports an item as already present. Lists of device paths are
 * cut to the remaining capacity, and the limit message is shown when that happens. Links and
 * events are refused while photos or videos are attached, and links also while documents are. Set
 * contracts before use: while it is null every duplicate check passes and pending videos are never
 * restored.
 */
package com.vk.newsfeed.posting.helpers

import android.os.Parcelable
import com.vk.api.base.Document
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.Attachment
import com.vk.dto.common.Good
import com.vk.dto.common.VideoFile
import com.vk.dto.music.MusicTrack
import com.vk.newsfeed.posting.PostingContracts
import com.vk.newsfeed.posting.PostingPresenter
import com.vtosters.lite.attachments.AudioAttachment
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.EventAttachment
import com.vtosters.lite.attachments.GeoAttachment
import com.vtosters.lite.attachments.LinkAttachment
import com.vtosters.lite.attachments.MarketAttachment
import com.vtosters.lite.attachments.PendingDocumentAttachment
import com.vtosters.lite.attachments.PendingPhotoAttachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.PollAttachment
import com.vtosters.lite.attachments.VideoAttachment
import kotlin.math.max

class PostingAttachmentsHelper(private val presenter: PostingPresenter, private val sink: AttachmentsSink) {
    /**
     * Every use goes through ?. and compares with != true, so a null value lets every item past
     * the duplicate checks.
     */
    var contracts: PostingContracts?=null

    fun attachParcelable(t: Parcelable) {
        // SnippetAttachment is matched before the general Attachment branch, so it gets the flag;
        // a Parcelable matching no branch is ignored.
        when (t) {
            is SnippetAttachment -> {
                t.notableGood = true
                attach(t)
            }
            is Good -> attach(MarketAttachment(t))
            is Attachment -> attach(t)
        }
    }

    /**
     * Аттач произвольного вложения
     * @param attachment вложение
     */
    fun attach(attachment: Attachment) {
        // A GeoAttachment passes even with no free slot; every other type needs
        // presenter.hasFreeSlots().
        if (canAttach(attachment)) {
            when (attachment) {
                is LinkAttachment -> attachLink(attachment)
                is EventAttachment -> attachEvent(attachment)
                else -> sink.onAttach(attachment)
            }
        }
    }

    /**
     * Вложить фото диапазон фоток из девайса
     * @param ids пути к фото
     */
    fun attachPhotosFromDevice(ids: List<String>) {
        // The paths are cut to the limit first and then filtered for duplicates, so a dropped
        // duplicate still uses up one of the kept positions.
        withLimitTest(ids) { trimmed ->
            //Игнорируем уже добавленные к объявлению фото
            trimmed
                .filter { contracts?.containsPhoto(it) != true }
                .map { PendingPhotoAttachment(it) }
                .run(sink::onAttachments)
        }
    }

    fun attachVideosFromDevice(list: List<String>) {
        // A path for which restorePendingVideo returns null (or every path, when contracts is
        // null) is dropped.
        withLimitTest(list) { trimmed ->
            trimmed.mapNotNull { contracts?.restorePendingVideo(it) }.run(sink::onAttachments)
        }
    }

    /**
     * Вложить список вложений.
     * Ссылка вкладывается отдельно, остальные вложения - пачкой.
     * @param items
     */
    fun attachAttachments(items: List<Attachment>) {
        if (items.isNotEmpty()) {
            // canAttach() is called without an argument, so the batch needs a free slot even if it
            // holds only geo items.
            if (canAttach()) {
                //Первую найденную ссылку вкладываем отдельно
                items.firstOrNull { it is LinkAttachment }?.let { attachLink(it as LinkAttachment) }
                // This removes every link, so links after the first one are discarded.
                items.filterNot { it is LinkAttachment }.run(sink::onAttachments)
            }
        }
    }

    fun attachMusicTracks(tracks: List<MusicTrack>) {
        if (canAttach())
            // Only one free slot is checked here, and the list is not cut to the remaining
            // capacity.
            tracks.filter { contracts?.containsMusic(it) != true }.map { AudioAttachment(it) }.run(sink::onAttachments)
    }

    fun attachVideos(videos: List<VideoFile>) {
        if (canAttach())
            videos
                .asSequence()
                .filter { contracts?.containsVideo(it) != true }
                .map { VideoAttachment(it) }
                .toList()
                .let(sink::onAttachments)
    }

    fun attachPoll(poll: PollAttachment) {
        if (canAttach()) {
            sink.onAttach(poll)
        }
    }

    fun attachPhotosAndVideosFromDevice(photos: List<String>, videos: List<String>) {
        if (canAttach() && (photos.isNotEmpty() || videos.isNotEmpty())) {
            // For example, with a maximum of 10, 7 attached and 5 photos, 12 > 10, so subList(0,
            // 3) keeps the first three.
            val photos = if (presenter.attachmentCount + photos.size > presenter.maxAttachmentCount) {
                //Фото не влезают в лимит
                showLimitExceeded()
                //Обрезаем фото до допустимого диапазона
                photos.subList(0, max(presenter.maxAttachmentCount - presenter.attachmentCount, 0))
            } else {
                photos
            }

            // photos is the already cut list; with 7 attached, 3 photos and 2 videos, 12 > 10, so
            // subList(0, 0) keeps no videos, and the limit message may show a second time.
            val videos = if (presenter.attachmentCount + videos.size + photos.size > presenter.maxAttachmentCount) {
                //Видео не влезают в лимит
                showLimitExceeded()
                videos.subList(0, max(presenter.maxAttachmentCount - (presenter.attachmentCount + photos.size), 0))
            } else {
                videos
            }

            val medias = ArrayList<Attachment>()
            // Duplicate photos are removed only after capacity was handed out, so the videos still
            // lose the slots those photos would have taken.
            medias.addAll(photos
                .filter { contracts?.containsPhoto(it)!=true }
                .map { PendingPhotoAttachment(it) })

            medias.addAll(videos.map { contracts?.restorePendingVideo(it) }.filterNotNull())

            sink.onAttachments(medias)
        }
    }

    private fun attachEvent(attachment: EventAttachment) {
        if (presenter.hasFreeSlots()) {
            // An event is refused without any message if a photo or video is already attached.
            if (contracts?.containsVideo() != true && contracts?.containsPhoto() != true) {
                sink.onAttach(attachment)
            }
        }
    }

    fun attachLink(attachment: LinkAttachment) {
        if (presenter.hasFreeSlots()) {

            // No limit message is shown when the slots are full or when the link is refused.
            if (contracts?.containsVideo() != true && contracts?.containsPhoto() != true && contracts?.containsDocument() != true) {
                sink.onAttach(attachment)
            }
        }

    }

    fun attachDocuments(documents: List<Document>) {
        if (canAttach())
            documents.filter { contracts?.containsDocument(it)!=true }.map { DocumentAttachment(it) }.run(sink::onAttachments)
    }

    fun attachDocumentsFromDevice(documents: List<PendingDocumentAttachment>) {
        if (canAttach())
            documents.filter { contracts?.containsDocument(it)!=true }.run(sink::onAttachments)
    }

    fun attachDocument(document: Document) {
        if (canAttach()) {
            if (contracts?.containsDocument(document)!=true)
                sink.onAttach(DocumentAttachment(document))
        }
    }

    fun attachVideo(video: VideoFile) {
        if (canAttach()) {
            if (contracts?.containsVideo(video)!=true) {
                sink.onAttach(VideoAttachment(video))
            }
        }
    }

    fun attachPhoto(photo: PhotoAttachment) {
        if (canAttach()) {
            if (contracts?.containsPhoto(photo)!=true)
                sink.onAttach(photo)
        }
    }

    /**
     * Если влезаем в лимит, передаём в лямбду изначальный список, иначе - обрезанный до лимита
     */
    private fun withLimitTest(list: List<String>, action: (List<String>) -> Unit) {
        if (list.isNotEmpty() && canAttach()) {
            // For example, with a maximum of 10, 8 attached and 4 paths, 12 > 10, so the list is
            // cut to 2.
            val trimmed = if (presenter.attachmentCount + list.size > presenter.maxAttachmentCount) {
                showLimitExceeded()
                // max(..., 0) stops subList from getting a negative end when the count is already
                // above the maximum.
                list.subList(0, max(presenter.maxAttachmentCount - presenter.attachmentCount, 0))
            } else {
                list
            }
            action(trimmed)
        }
    }

    private fun showLimitExceeded() {
        presenter.showLimitsExceeded()
    }

    /**
     * Колбек для передачи вложений
     */
    interface AttachmentsSink {
        fun onAttach(attachment: Attachment)
        fun onAttachments(attachments: List<Attachment>)
    }

    /**
     * With the default null argument this is just the free-slot check, which shows the limit
     * message when it fails.
     */
    fun canAttach(attachment: Attachment? = null): Boolean {
        return when (attachment) {
            is GeoAttachment -> true
            else -> {
                //Блокируем добавление других вложений
                if (!presenter.hasFreeSlots()) {
                    showLimitExceeded()
                    false
                } else true
            }
        }
    }
}
