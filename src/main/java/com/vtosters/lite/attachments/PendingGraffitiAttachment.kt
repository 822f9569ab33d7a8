/*
 * Uploads a graffiti drawn on the device in three synchronous steps inside the task's upload. It
 * first asks the server for an upload address. It then posts the file's bytes there as multipart
 * form data. Finally it saves the returned file token as a document and parses that doc into a
 * GraffitiAttachment. Each step uses the previous step's output, so the order is fixed, and a
 * failure in any step throws out of upload.
 */
package com.vtosters.lite.attachments

import android.net.Uri
import com.vk.api.base.ApiRequest
import com.vk.core.util.AppContextHolder
import com.vk.dto.common.Attachment
import com.vtosters.lite.upload.UploadTask
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * A graffiti drawn on the device ([fileUri], a PNG), uploaded as a document of type "graffiti":
 * docs.getUploadServer, the file to its address, then docs.save.
 */
class PendingGraffitiAttachment(@JvmField val fileUri: String) : Attachment(), PendingAttachment<GraffitiAttachment> {

    /**
     * Each instance takes the next number from the shared counter, which starts at 1.
     */
    override val uploadId: Int = nextId++

    override fun createUploadTask(): UploadTask<GraffitiAttachment> = object : UploadTask<GraffitiAttachment>(uploadId, this) {
        override fun upload(): GraffitiAttachment {
            val server = object : ApiRequest<String>("docs.getUploadServer") {
                override fun parse(response: JSONObject) = response.getJSONObject("response").getString("upload_url")
            }.apply { param("type", "graffiti") }.executeSync()
            // The whole file is read into memory; if openInputStream returns null, the !! throws
            // NullPointerException.
            val bytes = AppContextHolder.context.contentResolver.openInputStream(Uri.parse(fileUri))!!.use { it.readBytes() }
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "graffiti.png", RequestBody.create(MediaType.parse("image/png"), bytes)).build()
            // The upload answer is JSON whose file field is what docs.save receives below.
            val answer = OkHttpClient().newCall(Request.Builder().url(server).post(body).build()).execute().use { it.body()!!.string() }
            return object : ApiRequest<GraffitiAttachment>("docs.save") {
                override fun parse(response: JSONObject): GraffitiAttachment {
                    // The doc is looked up under doc, then under graffiti, and finally the
                    // response object itself is used.
                    val doc = response.getJSONObject("response").let { it.optJSONObject("doc") ?: it.optJSONObject("graffiti") ?: it }
                    return GraffitiAttachment(doc.optInt("owner_id"), doc.optInt("id"), doc.optString("url"))
                }
            }.apply { param("file", JSONObject(answer).getString("file")) }.executeSync()
        }
    }

    private companion object {
        /**
         * One counter shared by all instances for the life of the process.
         */
        var nextId = 1
    }
}
