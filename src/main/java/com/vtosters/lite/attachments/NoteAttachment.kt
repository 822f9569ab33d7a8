package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import org.json.JSONObject

/** A note attached to a post: its title, opened as its owner's wiki page. */
class NoteAttachment(@JvmField val ownerId: Int, @JvmField val noteId: Int, @JvmField val title: String?) : Attachment() {

    /** The server's note object ({id, owner_id, title}). */
    constructor(json: JSONObject) : this(json.optInt("owner_id"), json.optInt("id"), json.optString("title", null))
}
