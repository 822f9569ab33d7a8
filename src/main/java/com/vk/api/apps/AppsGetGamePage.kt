/*
 * Requests a game's page with extended set to 1 and builds the Response in three steps. First it
 * indexes the answer's profiles by uid. Then it picks the playing friends from that index by their
 * ids. Finally it passes the same index to the loader, which produces the game's requests.
 */
package com.vk.api.apps

import android.util.SparseArray
import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.games.GameRequest
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/**
 * apps.getGamePage: game [appId]'s page (the game, with the community whose wall it shows, and the
 * friends who play it); the requests of the game come from [loader] (kept on the device), their
 * senders from the answer's profiles.
 */
class AppsGetGamePage(private val appId: Int, private val loader: GameRequestsLoader) : ApiRequest<AppsGetGamePage.Response>("apps.getGamePage") {

    init {
        param("app_id", appId)
        param("extended", 1)
    }

    interface GameRequestsLoader {
        fun loadGameRequests(appId: Int, profiles: SparseArray<UserProfile>): ArrayList<GameRequest>
    }

    override fun parse(response: JSONObject): Response {
        val json = response.getJSONObject("response")
        val profiles = SparseArray<UserProfile>()
        // If two profiles share a uid, the later one replaces the earlier one in the index.
        json.optJSONArray("profiles")?.let { list ->
            for (i in 0 until list.length()) UserProfile(list.getJSONObject(i)).let { profiles.put(it.uid, it) }
        }
        val friends = ArrayList<UserProfile>()
        // Ids with no matching profile are skipped, so there can be fewer friends than ids. For
        // example, ids [5, 7] with only profile 5 give one friend.
        json.optJSONArray("friends_playing")?.let { ids ->
            for (i in 0 until ids.length()) profiles.get(ids.optInt(i))?.let { friends += it }
        }
        // The loader runs synchronously inside parse and receives the filled profile index. A
        // missing app object gives a null game.
        return Response(json.optJSONObject("app")?.let { ApiApplication(it) }, friends, loader.loadGameRequests(appId, profiles))
    }

    /** The game ([game]: null when the server knows none), the friends who play it and the requests of it. */
    class Response(@JvmField val game: ApiApplication?, @JvmField val friends: List<UserProfile>, @JvmField val requests: ArrayList<GameRequest>)
}
