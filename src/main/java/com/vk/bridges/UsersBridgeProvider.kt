/*
 * Declares how other parts open a user's or community's page and change subscriptions;
 * UsersBridgeProvider holds the current bridge. The sign of an id picks the kind: a negative id is
 * a community and is used with its sign flipped, any other id is a user. changeSubscription is a
 * default method, so every bridge shares the same request logic unless it overrides it.
 */
package com.vk.bridges

import android.content.Context
import com.vk.api.base.ApiRequest
import com.vk.api.groups.GroupsJoin
import com.vk.api.groups.GroupsLeave
import com.vk.common.links.LinkProcessor
import io.reactivex.Observable
import org.json.JSONObject

/** The way to a user's or community's page from other parts of the app. */
interface UsersBridge {
    /** Opens the page of [id] (negative: a community); [ref] tells from where. */
    fun openProfile(context: Context, id: Int, ref: String? = null)

    /** Opens the card of the user [id] over the current screen (his page). */
    fun showAppUserCard(context: Context, id: Int) = openProfile(context, id)

    /**
     * Subscribes to [id] (negative: joins the community, else follows the user) or, with
     * [unsubscribe], stops; answers whether the server took it, on the main thread.
     */
    fun changeSubscription(id: Int, unsubscribe: Boolean, trackCode: String?): Observable<Boolean> {
        val request: ApiRequest<Boolean> = if (id < 0) {
            // The track code is set only when joining; leaving a community sends none.
            if (unsubscribe) GroupsLeave(-id) else GroupsJoin(-id, false).apply { setTrackCode(trackCode) }
        } else {
            // Users get an inline request whose method is chosen by the flag; the id goes out as
            // user_id.
            object : ApiRequest<Boolean>(if (unsubscribe) "friends.delete" else "friends.add") {
                init {
                    param("user_id", id)
                }

                /**
                 * Any answer that has a response key counts as success, whatever the key holds.
                 */
                override fun parse(response: JSONObject) = response.has("response")
            }
        }
        return request.toUiObservable()
    }
}

/**
 * Holds the [UsersBridge] that the part with the profile pages sets. Until one is set (no profile
 * page is in the build yet) a page opens as its address, as the feed's mention does (vk.com/id102, vk.com/club1).
 */
object UsersBridgeProvider {
    /**
     * Can be replaced at run time; get() reads it on each call.
     */
    @JvmStatic
    var bridge: UsersBridge = object : UsersBridge {
        // The id's sign picks the address: -5 opens club5 and 102 opens id102. The ref is not
        // passed on.
        override fun openProfile(context: Context, id: Int, ref: String?) =
            LinkProcessor.openLink(context, "https://vk.com/" + if (id < 0) "club${-id}" else "id$id")
    }

    @JvmStatic
    fun get(): UsersBridge = bridge
}
