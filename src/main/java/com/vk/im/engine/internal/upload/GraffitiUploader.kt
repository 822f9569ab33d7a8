/*
 * Uploads a graffiti along the same path as a document, but with upload server type "graffiti".
 * The file is posted to the returned server, the file string from DocUploadParser goes to
 * docs.save, and UploadParsers turns that reply into GraffitiModels. buildAttach then builds a new
 * AttachGraffiti from the local one, carrying the server's id, owner and images.
 */
package com.vk.im.engine.internal.upload

import android.net.Uri
import com.vk.api.internal.HttpPostCall
import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_parsers.DocUploadParser
import com.vk.im.engine.internal.api_parsers.DocUploadServerParser
import com.vk.im.engine.internal.api_parsers.UploadParsers
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachGraffiti
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.attaches.h.GraffitiModels
import com.vk.im.engine.models.upload.UploadServer

/** Uploads a graffiti: a document of type graffiti, saved by docs.save. */
internal class GraffitiUploader(env: ImEnvironment, attach: AttachGraffiti) :
    GenericUploader<AttachGraffiti, UploadServer, String, GraffitiModels>(env, attach) {

    override fun supports(attach: Attach) = attach is AttachGraffiti

    override fun shouldUpload() = false

    override fun getFallbackUri(): Uri = throw NotImplementedError()

    override fun getUploadServer(): UploadServer =
        env.apiManager.execute(MethodCall.Builder().method("docs.getMessagesUploadServer").args("type", "graffiti").build(), DocUploadServerParser)

    override fun uploadFile(server: UploadServer, uri: Uri): String =
        FallbackUploadHelper({ url ->
            HttpPostCall.Builder().url(url).file("file", uri, "graffiti.png").background(true)
                .timeout(env.config.uploadTimeoutMs).retryCount(Uploader.defaultRetryCount()).build()
        }, DocUploadParser).uploadWithFallback(env.apiManager, server, this)

    override fun buildSaveInfo(file: String): GraffitiModels =
        env.apiManager.execute(MethodCall.Builder().method("docs.save").args("file", file).build(), UploadParsers)

    /**
     * saved.images is wrapped in a new ImageList that replaces the image list taken from the local
     * attach.
     */
    override fun buildAttach(saved: GraffitiModels): Attach = AttachGraffiti(attach).apply {
        id = saved.id
        ownerId = saved.ownerId
        imageList = ImageList(saved.images)
        syncState = AttachSyncState.DONE
    }
}
