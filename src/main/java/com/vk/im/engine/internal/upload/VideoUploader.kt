/*
 * Uploads a message video in a different order from the other uploaders: video.save runs first and
 * returns the video's ids together with an upload address, then the file is posted to that
 * address. The same VideoUploadModels object passes unchanged through uploadFile and buildSaveInfo
 * into buildAttach.
 */
package com.vk.im.engine.internal.upload

import android.net.Uri
import com.vk.api.internal.HttpPostCall
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_parsers.VideoUploadParser
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.h.VideoUploadModels

/** Uploads a video of a message: video.save gives the video and its upload address, then the file goes there. */
internal class VideoUploader(env: ImEnvironment, attach: AttachVideo) :
    GenericUploader<AttachVideo, VideoUploadModels, VideoUploadModels, VideoUploadModels>(env, attach) {

    override fun supports(attach: Attach) = attach is AttachVideo

    override fun getLocalFileUri(): Uri = Uri.parse(attach.localFileUri)

    override fun shouldUpload() = false

    override fun getFallbackUri(): Uri = throw NotImplementedError()

    override fun getUploadServer(): VideoUploadModels =
        env.apiManager.execute(MethodCall.Builder().method("video.save").args("is_private", 1)
            .args("name", attach.title.ifEmpty { null }).build(), VideoUploadParser)

    /**
     * The upload reply is discarded by a parser that returns Unit. Only a thrown failure stops the
     * upload, and the method then returns the models it was given.
     */
    override fun uploadFile(server: VideoUploadModels, uri: Uri): VideoUploadModels {
        FallbackUploadHelper({ url ->
            HttpPostCall.Builder().url(url).file("video_file", uri).background(true)
                .timeout(env.config.uploadTimeoutMs).retryCount(Uploader.defaultRetryCount()).build()
        }, object : VKApiResponseParser<Unit> {
            override fun parse(response: String) = Unit
        }).uploadWithFallback(env.apiManager, server.uploadServer!!, this)
        return server
    }

    /**
     * There is no separate save request, because video.save already ran in getUploadServer.
     */
    override fun buildSaveInfo(uploaded: VideoUploadModels) = uploaded

    override fun buildAttach(saved: VideoUploadModels): Attach = attach.copy().apply {
        id = saved.videoId
        ownerId = saved.ownerId
        // The access key goes on videoFile, while the id and owner go on the attach itself.
        videoFile.accessKey = saved.accessKey
        syncState = AttachSyncState.DONE
    }
}
