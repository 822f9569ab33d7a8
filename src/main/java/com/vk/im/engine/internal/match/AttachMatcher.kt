/*
 * Combines an attachment held in memory with the copy of the same attachment read from storage,
 * and returns the result. mergeAttach picks a per-type merge from the runtime type of the local
 * attach and casts the storage attach to that same type. Most merges start from a copy of the
 * storage attach, then write back the local-only fields such as localId, local image lists and
 * file URIs. Polls are built anew from fields of both. Types with no branch are returned as the
 * local attach unchanged.
 */
package com.vk.im.engine.internal.match

import android.text.TextUtils
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachGraffiti
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWall

internal object AttachMatcher {
    fun <T : Attach> mergeAttach(localAttach: T, storageAttach: T): T {
        // Only the local attach's type picks the branch, so a storage attach of another subtype
        // fails the cast with ClassCastException; the result is cast to T unchecked.
        return when (localAttach) {
            is AttachPoll -> mergePoll(localAttach, storageAttach as AttachPoll)
            is AttachVideo -> mergeVideo(localAttach, storageAttach as AttachVideo)
            is AttachImage -> mergeImage(localAttach, storageAttach as AttachImage)
            is AttachDoc -> mergeDoc(localAttach, storageAttach as AttachDoc)
            is AttachAudioMsg -> mergeAudioMsg(localAttach, storageAttach as AttachAudioMsg)
            is AttachWall -> mergeWall(localAttach, storageAttach as AttachWall)
            is AttachGraffiti -> mergeGraffiti(localAttach, storageAttach as AttachGraffiti)
            is AttachStory -> mergeStory(localAttach, storageAttach as AttachStory)
            else -> localAttach
        } as T
    }

    fun mergePoll(localAttach: AttachPoll, storageAttach: AttachPoll): AttachPoll {
        // The local id comes from the local poll, and sync state and poll data from storage; the
        // later sync time wins, e.g. local 100 and storage 150 give 150.
        return AttachPoll(localAttach.localId, storageAttach.syncState, storageAttach.poll,
                maxOf(localAttach.lastSyncTime, storageAttach.lastSyncTime))
    }

    fun mergeVideo(localAttach: AttachVideo, storageAttach: AttachVideo): AttachVideo {
        // Starting from the storage copy means every field not overwritten below keeps its stored
        // value.
        val result = storageAttach.copy()
        result.localId = localAttach.localId
        result.localImageList = localAttach.localImageList
        result.localFileUri = localAttach.localFileUri
        // The larger upload offset is kept, e.g. local 2048 and storage 1024 give 2048.
        result.uploadOffset = maxOf(localAttach.uploadOffset, storageAttach.uploadOffset)
        if (TextUtils.isEmpty(result.videoFile.localPath) || result.isProcessing || result.isConverting) {
            // Если сохраненное видео без локального пути или в процессе обработки,
            // используем локальный путь
            result.videoFile.localPath = localAttach.videoFile.localPath
            // The url is replaced in the same branch as the path, so either both come from the
            // local attach or neither does.
            result.videoFile.url = localAttach.videoFile.url
        }
        // Local images are used only when storage has none; if both have images, the stored list
        // stays.
        if (localAttach.imageList.isNotEmpty() && storageAttach.imageList.isEmpty()) {
            result.imageList = localAttach.imageList
        }
        // Previews follow the same rule as images: the local list fills only an empty stored one.
        if (localAttach.previewList.isNotEmpty() && storageAttach.previewList.isEmpty()) {
            result.previewList = localAttach.previewList
        }
        return result
    }

    fun mergeImage(localAttach: AttachImage, storageAttach: AttachImage): AttachImage {
        val result = storageAttach.copy()
        // Only the local id and the local image list come from the local attach; everything else
        // is stored data.
        result.localId = localAttach.localId
        result.localImageList = localAttach.localImageList
        return result
    }

    fun mergeDoc(localAttach: AttachDoc, storageAttach: AttachDoc): AttachDoc {
        val result = storageAttach.copy()
        result.localId = localAttach.localId
        // Unlike the other merges, sync state and owner id are taken from the local doc rather
        // than from storage.
        result.syncState = localAttach.syncState
        result.localFileUri = localAttach.localFileUri
        result.ownerId = localAttach.ownerId
        return result
    }

    fun mergeAudioMsg(localAttach: AttachAudioMsg, storageAttach: AttachAudioMsg): AttachAudioMsg {
        val result = storageAttach.copy()
        result.localId = localAttach.localId
        result.localFileUri = localAttach.localFileUri
        // The played flag is taken from the local attach, so a stored value never overwrites it.
        result.played = localAttach.played
        return result
    }

    fun mergeWall(localAttach: AttachWall, storageAttach: AttachWall): AttachWall {
        val result = storageAttach.copy()
        result.localId = localAttach.localId
        // The closed state comes from the local post; the rest is stored data.
        result.isClosed = localAttach.isClosed
        return result
    }

    fun mergeGraffiti(localAttach: AttachGraffiti, storageAttach: AttachGraffiti): AttachGraffiti {
        val result = storageAttach.copy()
        result.localId = localAttach.localId
        // Same rule as images: only the local id and the local image list come from the local
        // attach.
        result.localImageList = localAttach.localImageList
        return result
    }

    fun mergeStory(localAttach: AttachStory, storageAttach: AttachStory): AttachStory {
        // The named-argument copy keeps all stored fields except the local id and the local
        // images.
        return storageAttach.copy(localId = localAttach.localId, localImages = localAttach.localImages)
    }
}
