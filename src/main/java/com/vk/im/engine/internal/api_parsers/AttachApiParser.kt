/*
 * Turns the attachments array of a message into Attach models, one for each {"type": T, T: {...}}
 * entry, choosing a parser by the type. Every entry yields exactly one Attach or throws, so the
 * result lines up with the input array. Shared helpers keep repeated shapes in one place:
 * parseSizes builds the ImageLists for photos, docs, videos, links and stickers, and parseWall
 * calls back into parseAttaches for a post's own attachments. JSON errors from required fields are
 * rethrown as VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.api_parsers

import android.util.Base64
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.CallState
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.Attach
import com.vk.dto.common.VideoFile
import com.vk.dto.music.MusicTrack
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachMap
import com.vk.im.engine.models.attaches.AttachWallReply
import com.vk.im.engine.models.attaches.AttachPodcastEpisode
import com.vk.im.engine.models.content.PodcastEpisode
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachCall
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachUnsupported
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.attaches.AttachGiftSimple
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.dto.stories.model.StoryEntry
import com.vk.im.engine.models.SourceType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The attachments of a message ({"type": T, T: {...}}) as the engine's attach models: photos, voice
 * messages, calls, docs, videos, audios, links, stickers, wall posts, polls and gifts; any other kind is an AttachUnsupported
 * that tells its type.
 */
object AttachApiParser {

    @JvmStatic
    fun parseAttaches(array: JSONArray?): MutableList<Attach> {
        // Returns a new mutable list; a null array gives an empty one, and one bad entry throws
        // for the whole array.
        val result = ArrayList<Attach>()
        if (array == null) return result
        for (i in 0 until array.length()) result.add(parseAttach(array.getJSONObject(i)))
        return result
    }

    @JvmStatic
    fun parseAttach(json: JSONObject): Attach = try {
        val type = json.getString("type")
        // The body sits under the key named by the type itself, for example "photo": {...} for
        // type photo.
        val body = json.optJSONObject(type)
        when {
            body == null -> AttachUnsupported("no body of $type")
            type == "photo" -> parsePhoto(body)
            type == "audio_message" -> parseAudioMsg(body)
            // A doc whose preview holds audio_msg is parsed as a voice message; this branch must
            // stay above the plain doc branch, which would otherwise take it.
            type == "doc" && body.has("preview") && body.getJSONObject("preview").has("audio_msg") -> parseAudioMsg(body)
            type == "call" -> parseCall(body)
            type == "doc" -> parseDoc(body)
            // The video's images come from its image array, not from sizes.
            type == "video" -> AttachVideo(VideoFile(body), imageList = parseSizes(body.optJSONArray("image")))
            type == "audio" -> AttachAudio(MusicTrack(body))
            type == "link" -> parseLink(body)
            type == "sticker" -> parseSticker(body)
            // id and owner_id are required; the cover image is built only when
            // podcast_info.cover.sizes exists.
            type == "podcast" -> AttachPodcastEpisode(podcastEpisode = PodcastEpisode(body.getInt("id"), body.getInt("owner_id"),
                body.optString("artist", ""), body.optString("title", ""), body.optInt("content_restricted", 0), null,
                body.optJSONObject("podcast_info")?.optJSONObject("cover")?.optJSONArray("sizes")?.let { com.vk.dto.common.Image(it, null) },
                body.optBoolean("is_explicit", false)))
            type == "wall" -> parseWall(body)
            type == "poll" -> AttachPoll(poll = com.vk.dto.polls.Poll.parse(body), syncState = AttachSyncState.DONE)
            // Gift thumbs are square: thumb_48, thumb_96 and thumb_256 become 48x48, 96x96 and
            // 256x256 images, and missing or empty ones are skipped.
            type == "gift" -> AttachGiftSimple().apply {
                id = body.optInt("id", 0)
                imageList = ImageList().also { list ->
                    listOf(48, 96, 256).forEach { size ->
                        body.optString("thumb_$size", "").takeIf { it.isNotEmpty() }?.let { list.add(Image(size, size, it)) }
                    }
                }
            }
            type == "story" -> parseStory(body)
            type == "wall_reply" -> AttachWallReply(replyId = body.optInt("id", 0), ownerId = body.optInt("owner_id", 0),
                postId = body.optInt("post_id", 0), text = body.optString("text", ""))
            else -> AttachUnsupported(type)
        }
    } catch (e: JSONException) {
        // Only JSONException is converted; other exceptions from the model constructors pass
        // through unchanged.
        throw VKApiIllegalResponseException(e)
    }

    /** A story: whose it is, its preview (the photo's widest size, else the video's first frame), until when it lasts. */
    private fun parseStory(json: JSONObject): AttachStory {
        val sizes = json.optJSONObject("photo")?.optJSONArray("sizes")
        // Picks the size with the largest width, counting a missing width as 0; on a tie the first
        // such size wins.
        val photo = sizes?.let { (0 until it.length()).map { i -> it.getJSONObject(i) }.maxByOrNull { size -> size.optInt("width", 0) } }
        // Falls back to the video's first_frame_800 when there is no photo or the chosen size has
        // no url.
        val preview = photo?.optString("url", null) ?: json.optJSONObject("video")?.optString("first_frame_800", null)
        // can_see defaults to 1, so a story without that field counts as visible.
        val story = StoryEntry(
            id = json.optInt("id", 0),
            ownerId = json.optInt("owner_id", 0),
            accessKey = json.optString("access_key", null),
            expiresAt = json.optLong("expires_at", 0),
            imageUrl = preview,
            isDeleted = json.optBoolean("is_deleted", false),
            isArchived = json.optBoolean("is_expired", false),
            canSee = json.optInt("can_see", 1) == 1
        )
        return AttachStory(story)
    }

    /** A message's place ("geo": its point's coordinates and the place's title and address) as a map. */
    fun parseGeo(json: JSONObject): AttachMap = AttachMap().apply {
        val coordinates = json.optJSONObject("coordinates")
        // Missing coordinates or place leave 0.0 and empty strings, never null.
        latitude = coordinates?.optDouble("latitude", 0.0) ?: 0.0
        longitude = coordinates?.optDouble("longitude", 0.0) ?: 0.0
        val place = json.optJSONObject("place")
        title = place?.optString("title", "") ?: ""
        address = place?.optString("address", "") ?: ""
    }

    /** A post on a wall: its text is the attach's title, its kind ("post", "copy" ...) its message. */
    private fun parseWall(json: JSONObject): AttachWall = AttachWall().apply {
        postId = json.optInt("id", 0)
        // owner_id falls back to to_id and then to 0, and from_id falls back to the owner.
        ownerId = json.optInt("owner_id", json.optInt("to_id", 0))
        fromId = json.optInt("from_id", ownerId)
        // In seconds, as the post's owner row formats it.
        date = json.optLong("date", 0)
        title = json.optString("text", "")
        message = json.optString("post_type", "post")
        // Negative ids are groups: from_id -5 gives GROUP with sourceId -5.
        sourceType = if (fromId < 0) SourceType.GROUP else SourceType.USER
        sourceId = fromId
        isAdvertisement = json.optInt("marked_as_ads", 0) == 1
        // A post's own attachments go through parseAttaches again, so nested posts are parsed
        // recursively.
        attachList = parseAttaches(json.optJSONArray("attachments"))
    }

    private fun parsePhoto(json: JSONObject): AttachImage = AttachImage().apply {
        // id and owner_id are required; a missing one throws, and parseAttach rethrows it as
        // VKApiIllegalResponseException.
        id = json.getInt("id")
        ownerId = json.getInt("owner_id")
        albumId = json.optInt("album_id", 0)
        senderId = json.optInt("user_id", 0)
        // Seconds become milliseconds (10 becomes 10000), unlike parseWall's date, which stays in
        // seconds.
        date = json.optLong("date", 0) * 1000
        accessKey = json.optString("access_key", "")
        remoteImageList = parseSizes(json.optJSONArray("sizes"))
    }

    /** The sizes of a photo; a size without its width/height keeps -1 (unknown). */
    @JvmStatic
    fun parseSizes(sizes: JSONArray?): ImageList {
        val list = ImageList()
        if (sizes == null) return list
        for (i in 0 until sizes.length()) {
            val size = sizes.getJSONObject(i)
            // url is preferred, then src; a size with neither is dropped.
            val url = size.optString("url", size.optString("src", ""))
            // A width of 100 with no height gives Image(100, -1, url).
            if (url.isNotEmpty()) list.add(Image(size.optInt("width", -1), size.optInt("height", -1), url))
        }
        return list
    }

    private fun parseDoc(json: JSONObject): AttachDoc = AttachDoc().apply {
        id = json.getInt("id")
        ownerId = json.getInt("owner_id")
        title = json.optString("title", "")
        extension = json.optString("ext", "")
        size = json.optLong("size", 0)
        date = json.optLong("date", 0) * 1000
        url = json.optString("url", "")
        accessKey = json.optString("access_key", "")
        val photo = json.optJSONObject("preview")?.optJSONObject("photo")
        remoteImageList = parseSizes(photo?.optJSONArray("sizes"))
        // The doc's width and height are copied from the preview's main image and are left as they
        // were when no image was found.
        remoteImageList.mainImage?.let { width = it.width; height = it.height }
    }

    private fun parseLink(json: JSONObject): AttachLink = AttachLink().apply {
        url = json.optString("url", "")
        linkTitle = json.optString("title", "")
        // caption serves both as the description fallback and as siteName.
        description = json.optString("description", json.optString("caption", ""))
        siteName = json.optString("caption", "")
        previewImageList = parseSizes(json.optJSONObject("photo")?.optJSONArray("sizes"))
        val button = json.optJSONObject("button")
        if (button != null) {
            buttonText = button.optString("title", "")
            // buttonText and buttonUrl are set only when a button object exists.
            buttonUrl = button.optJSONObject("action")?.optString("url", "") ?: ""
        }
    }

    private fun parseSticker(json: JSONObject): AttachSticker {
        // sticker_id takes precedence over id; the id is -1 when both are missing.
        val id = json.optInt("sticker_id", json.optInt("id", -1))
        return AttachSticker(id, json.optInt("product_id", 0), Sticker(id, parseSizes(json.optJSONArray("images")),
            parseSizes(json.optJSONArray("images_with_background"))), "")
    }

    private fun parseAudioMsg(json: JSONObject): AttachAudioMsg = AttachAudioMsg().apply {
        // In the doc form the audio fields sit in preview.audio_msg, while for audio_message they
        // are on the body itself; id, owner_id and access_key are always read from the body.
        val audio = json.optJSONObject("preview")?.optJSONObject("audio_msg") ?: json
        id = json.getInt("id")
        ownerId = json.getInt("owner_id")
        duration = audio.optInt("duration", 0)
        // Prefers link_mp3, then link_ogg, then the body's url.
        url = audio.optString("link_mp3", audio.optString("link_ogg", json.optString("url", "")))
        hash = json.optString("access_key", "")
        val wave = audio.optJSONArray("waveform")
        // Each waveform value keeps only its low 8 bits, so 255 becomes -1 as a Byte; the base64
        // form is used only when there is no waveform array.
        if (wave != null) waveForm = ByteArray(wave.length()) { wave.getInt(it).toByte() }
        else if (audio.has("waveform_base64")) waveForm = Base64.decode(audio.getString("waveform_base64"), Base64.DEFAULT)
        // Anything other than done or error, including a missing state, becomes STATE_NONE.
        transcriptState = when (audio.optString("transcript_state", "")) {
            "done" -> AttachAudioMsg.STATE_FINISHED
            "error" -> AttachAudioMsg.STATE_FAILED
            else -> AttachAudioMsg.STATE_NONE
        }
    }

    private fun parseCall(json: JSONObject): AttachCall = AttachCall().apply {
        // Missing ids are passed to parseMember as 0.
        initiator = IdApiParser.parseMember(json.optInt("initiator_id", 0))
        receiver = IdApiParser.parseMember(json.optInt("receiver_id", 0))
        duration = json.optInt("duration", 0)
        // Unknown or missing states become ERROR.
        state = when (json.optString("state", "")) {
            "reached" -> CallState.DONE
            "canceled_by_initiator", "canceled_by_receiver" -> CallState.CANCELLED
            "declined" -> CallState.DECLINED
            else -> CallState.ERROR
        }
        // Only a reached call counts as answered.
        answered = state == CallState.DONE
    }
}
