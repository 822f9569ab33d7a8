package com.vk.newsfeed.posting

import com.vk.api.base.Document
import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile
import com.vk.dto.music.MusicTrack
import com.vtosters.lite.attachments.PendingDocumentAttachment
import com.vtosters.lite.attachments.PhotoAttachment

/**
 * What the post already holds, asked before a new attachment is added so that nothing is attached
 * twice and links go only into posts without media.
 */
interface PostingContracts {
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
}
