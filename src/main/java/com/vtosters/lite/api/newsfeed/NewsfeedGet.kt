/*
 * Builds the feed request from paging, list, source and location options, then parses the reply
 * into a Response list. Parsing first collects every profile and community into one owner map
 * keyed by signed id. It then turns each known item into an entry and attaches owners from that
 * map. The Response carries where the next page starts and the start and list the page was asked
 * for.
 */
package com.vtosters.lite.api.newsfeed

import android.location.Location
import base.location.util.LocationInfo
import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.UserNotification
import com.vk.dto.newsfeed.SituationalSuggest
import com.vtosters.lite.NewsfeedList
import com.vk.dto.newsfeed.Owner
import com.vk.dto.stories.model.GetStoriesResponse
import com.vk.dto.newsfeed.entries.FeedbackPoll
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.attachments.NarrativeAttachment
import org.json.JSONObject

/**
 * newsfeed.get: one page of the feed (list listId, 0 the main one) from startFrom ("0" or the
 * previous page's next_from).
 */
class NewsfeedGet(
    startFrom: String,
    count: Int,
    listId: Int,
    source: String?,
    fresh: Boolean,
    fromRef: String?,
    location: Location?
) : ApiRequest<NewsfeedGet.Response>("newsfeed.get") {

    init {
        param("start_from", startFrom)
        param("count", count)
        // The main feed (0) sends no source_ids; list 7 is sent as source_ids=list7, which parse
        // reads back as reqListId.
        if (listId != 0) param("source_ids", "list$listId")
        param("source", source)
        if (fresh) param("fresh", true)
        param("from_ref", fromRef)
        // Coordinates are sent, as decimal strings, only for a location that LocationInfo.isKnown
        // accepts.
        location?.takeIf { LocationInfo.isKnown(it) }?.let {
            param("lat", it.latitude.toString())
            param("long", it.longitude.toString())
        }
    }

    fun setIntent(intent: String) {
        param("intent", intent)
    }

    override fun parse(response: JSONObject): Response {
        val json = response.getJSONObject("response")
        // An empty or missing next_from becomes null, which getNext reports as the last page.
        val result = Response(json.optString("next_from").takeIf { it.isNotEmpty() })
        result.startFrom = params["start_from"]
        // Recovers the list id from the sent parameter: list7 gives 7, while no parameter or a
        // non-number gives 0, the main feed.
        result.reqListId = params["source_ids"]?.removePrefix("list")?.toIntOrNull() ?: 0
        val owners = HashMap<Int, Owner>()
        json.optJSONArray("profiles")?.let { profiles ->
            for (i in 0 until profiles.length()) {
                val profile = profiles.getJSONObject(i)
                val id = profile.optInt("id")
                // First and last names are joined with a space and trimmed, so a profile with no
                // last name gives just the first name.
                owners[id] = Owner(id, "${profile.optString("first_name")} ${profile.optString("last_name")}".trim(), profile.optString("photo_100"))
            }
        }
        json.optJSONArray("groups")?.let { groups ->
            for (i in 0 until groups.length()) {
                val group = groups.getJSONObject(i)
                // Community ids are negated to match the negative owner ids that posts use, so
                // group 20 is stored under -20 and cannot clash with user 20.
                val id = -group.optInt("id")
                owners[id] = Owner(id, group.optString("name"), group.optString("photo_100"))
            }
        }
        val items = json.optJSONArray("items")
        for (i in 0 until (items?.length() ?: 0)) {
            val item = items!!.getJSONObject(i)
            // Items of any other type are skipped, so a page can hold fewer entries than count.
            when (item.optString("type")) {
                "post" -> result += Post.parse(item).apply {
                    setOwner(owners[ownerId])
                    signer = owners[item.optInt("signer_id")]
                    // The repost gets its owner from the same map, so its owner is null unless
                    // that author is among this page's profiles or groups.
                    repost?.setOwner(owners[repost!!.ownerId])
                    // A narrative's card names its owner
                    attachments.filterIsInstance<NarrativeAttachment>().forEach { it.narrative.owner = owners[it.narrative.ownerId] }
                }
                "feedback_poll" -> result += FeedbackPoll.parse(item)
            }
        }
        return result
    }

    /** The entries of the page, and where the next page starts (null: this is the last one). */
    class Response(private val nextFrom: String?) : ArrayList<NewsEntry>() {
        /**
         * The start_from this page was asked with, so callers can tell a first page from a later
         * one.
         */
        var startFrom: String? = null

        /** The feed list this page was asked for. */
        var reqListId: Int = 0

        /** Whether the page is of the ranked ("smart") feed. */
        var isSmartNews = false

        /** The notices and the stories to show above the main feed (none from the stand-in). */
        var notifications: List<UserNotification>? = null
        var stories: GetStoriesResponse? = null

        /** The user's feed lists, the situational suggestion and the smart feed's history, as the feed's cache keeps them (none from the stand-in). */
        var lists: List<NewsfeedList>? = null
        var situationalSuggest: SituationalSuggest? = null
        var history: List<String> = emptyList()

        fun getNext(): String? = nextFrom
    }

    companion object {
        /** How long (ms) the feed waits after a reload before the next: a minute for the fresh main feed, none else. */
        @JvmStatic
        fun getReloadInterval(isFreshFirstPage: Boolean): Long = if (isFreshFirstPage) 60_000L else 0L
    }
}
