/*
 * Uploads a message document in three requests, each run through env.apiManager. getUploadServer
 * asks for a "doc" upload server, uploadFile posts the file there with FallbackUploadHelper and
 * returns the file string that DocUploadParser reads, and buildSaveInfo passes that string to
 * docs.save. buildAttach then merges the saved document into a copy of the local attach. After the
 * attach type, the GenericUploader type parameters match the return types of these stages in
 * order: UploadServer, String, AttachDoc.
 */
package com.vk.im.engine.internal.upload

import android.net.Uri
import com.vk.api.internal.HttpPostCall
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_parsers.AttachApiParser
import com.vk.im.engine.internal.api_parsers.DocUploadParser
import com.vk.im.engine.internal.api_parsers.DocUploadServerParser
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.upload.UploadServer
import org.json.JSONObject

/** Uploads a document of a message: the messages' document upload server, the file, then docs.save. */
internal class DocUploader(env: ImEnvironment, attach: AttachDoc) :
    GenericUploader<AttachDoc, UploadServer, String, AttachDoc>(env, attach) {

    override fun supports(attach: Attach) = attach is AttachDoc

    override fun getLocalFileUri(): Uri = Uri.parse(attach.localFileUri)

    override fun shouldUpload() = false

    override fun getFallbackUri(): Uri = throw NotImplementedError()

    override fun getUploadServer(): UploadServer =
        env.apiManager.execute(MethodCall.Builder().method("docs.getMessagesUploadServer").args("type", "doc").build(), DocUploadServerParser)

    override fun uploadFile(server: UploadServer, uri: Uri): String =
        FallbackUploadHelper({ url ->
            val name = attach.title.ifEmpty { uri.lastPathSegment ?: "file" }
            HttpPostCall.Builder().url(url).file("file", uri, name).background(true)
                .timeout(env.config.uploadTimeoutMs).retryCount(Uploader.defaultRetryCount()).build()
        }, DocUploadParser).uploadWithFallback(env.apiManager, server, this)

    override fun buildSaveInfo(file: String): AttachDoc {
        // An empty title is passed as null rather than as an empty string.
        val call = MethodCall.Builder().method("docs.save").args("file", file).args("title", attach.title.ifEmpty { null }).build()
        return env.apiManager.execute(call, object : VKApiResponseParser<AttachDoc> {
            // The reply's "response" object is parsed as a generic attach and cast. If "response"
            // is missing, a JSONException is thrown, and if it parses to another attach type, a
            // ClassCastException is thrown.
            override fun parse(response: String) = AttachApiParser.parseAttach(JSONObject(response).getJSONObject("response")) as AttachDoc
        })
    }

    /**
     * The server fields are applied to attach.copy() rather than to attach. Fields not set here,
     * such as localFileUri, keep the copy's values, and the state becomes DONE.
     */
    override fun buildAttach(saved: AttachDoc): Attach = attach.copy().apply {
        id = saved.id
        ownerId = saved.ownerId
        title = saved.title
        extension = saved.extension
        size = saved.size
        url = saved.url
        accessKey = saved.accessKey
        remoteImageList = saved.remoteImageList
        syncState = AttachSyncState.DONE
    }
}
