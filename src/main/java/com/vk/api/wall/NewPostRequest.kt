/*
 * Collects post parameters through setParams, addAttachment and setPoster before sending, then
 * builds a local Post after the call instead of reading one back. parse takes the post id from the
 * answer. The owner id comes from the sent owner_id, else the first known owner, else the current
 * account.
 */
package com.vk.api.wall

import android.util.SparseArray
import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.auth.VKAccountManager
import org.json.JSONObject

/**
 * wall.post: publishes a post. The server answers with the new post's id; the post is then built
 * from the sent text and the owner it was sent to (owners holds the known owners by id).
 */
class NewPostRequest(private val owners: SparseArray<Owner> = SparseArray()) : ApiRequest<Post>("wall.post") {

    private val attachments = ArrayList<String>()

    /** Takes the parameters of a post as a query string (owner_id=..&message=..). */
    fun setParams(query: String) {
        // Everything before the first ? is dropped and a ? is put back, so both full URLs and bare
        // queries parse; each name is sent with its first value.
        android.net.Uri.parse("?" + query.substringAfter('?')).let { uri ->
            uri.queryParameterNames.forEach { name -> param(name, uri.getQueryParameter(name)) }
        }
    }

    fun addAttachment(attachment: String) {
        attachments += attachment
        // The whole joined list is sent again on each call, so photo1 and then video2 give
        // photo1,video2.
        param("attachments", attachments.joinToString(","))
    }

    /** The post's poster: background [backgroundId] of [ownerId], with the [accessHash] of a background of one's own. */
    fun setPoster(backgroundId: Int?, ownerId: Int, accessHash: String) {
        backgroundId?.let { param("poster_bkg_id", it) }
        param("poster_bkg_owner_id", ownerId)
        if (accessHash.isNotEmpty()) param("poster_bkg_access_hash", accessHash)
    }

    override fun parse(response: JSONObject): Post {
        val postId = response.getJSONObject("response").getInt("post_id")
        val ownerId = params["owner_id"]?.toIntOrNull()
            ?: if (owners.size() > 0) owners.valueAt(0).getUid() else VKAccountManager.getCurrent().uid
        // The date is the device clock in seconds, and a missing message gives empty text.
        return Post(ownerId, postId, (System.currentTimeMillis() / 1000).toInt(), params["message"] ?: "", 0, false)
    }
}
