/*
 * Uploads a message photo. photos.getMessagesUploadServer returns server info whose uploadServer
 * is where the file is posted. ImageUploadParser reads server, photo and hash from the upload
 * reply, and those three values go to photos.saveMessagesPhoto. The first saved photo is then
 * merged into a copy of the local attach. Every request runs through env.apiManager.execute.
 */
package com.vk.im.engine.internal.upload

import android.net.Uri
import com.vk.api.internal.HttpPostCall
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_parsers.AttachApiParser
import com.vk.im.engine.internal.api_parsers.ImageUploadParser
import com.vk.im.engine.internal.api_parsers.ImageUploadServerParser
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.attaches.h.ImageUploadResult
import com.vk.im.engine.models.attaches.h.ImageUploadServerInfo
import org.json.JSONObject

/** Uploads a photo of a message: the messages' upload server, the file, then photos.saveMessagesPhoto. */
internal class ImageUploader(env: ImEnvironment, attach: AttachImage) :
    GenericUploader<AttachImage, ImageUploadServerInfo, ImageUploadResult, AttachImage>(env, attach) {

    override fun supports(attach: Attach) = attach is AttachImage

    override fun getLocalFileUri(): Uri = Uri.parse(attach.localFileUri)

    override fun shouldUpload() = false

    override fun getFallbackUri(): Uri = throw NotImplementedError()

    override fun getUploadServer(): ImageUploadServerInfo =
        env.apiManager.execute(MethodCall.Builder().method("photos.getMessagesUploadServer").build(), ImageUploadServerParser)

    override fun uploadFile(server: ImageUploadServerInfo, uri: Uri): ImageUploadResult =
        FallbackUploadHelper({ url ->
            HttpPostCall.Builder().url(url).file("photo", uri, "image.jpg").background(true)
                .timeout(env.config.uploadTimeoutMs).retryCount(Uploader.defaultRetryCount()).build()
        }, ImageUploadParser).uploadWithFallback(env.apiManager, server.uploadServer, this)

    override fun buildSaveInfo(file: ImageUploadResult): AttachImage {
        val call = MethodCall.Builder().method("photos.saveMessagesPhoto")
            .args("server", file.server).args("photo", file.photo).args("hash", file.hash).build()
        return env.apiManager.execute(call, object : VKApiResponseParser<AttachImage> {
            override fun parse(response: String): AttachImage {
                // The reply's "response" is an array and only its first photo is used. An empty
                // array makes getJSONObject(0) throw a JSONException.
                val photo = JSONObject(response).getJSONArray("response").getJSONObject(0)
                // The photo is wrapped as an object with "type" set to "photo" so that the generic
                // attach parser reads it as a photo attach, which is then cast to AttachImage.
                return AttachApiParser.parseAttach(JSONObject().put("type", "photo").put("photo", photo)) as AttachImage
            }
        })
    }

    /**
     * Copies the server's id, album, owner, date, access key and remote images onto a copy of the
     * local attach. Every other field keeps the copy's value.
     */
    override fun buildAttach(saved: AttachImage): Attach = attach.copy().apply {
        id = saved.id
        albumId = saved.albumId
        ownerId = saved.ownerId
        date = saved.date
        accessKey = saved.accessKey
        remoteImageList = saved.remoteImageList
        syncState = AttachSyncState.DONE
    }
}
