/*
 * Turns a membership toggle into one join or leave request, and keeps the button disabled until
 * the request answers.
 */
package com.vk.common.subscribe

import android.view.View
import com.vk.api.base.ApiUtils
import com.vk.api.groups.GroupsJoin
import com.vk.api.groups.GroupsLeave
import kotlin.math.abs

/** Joins or leaves the community of an owner (a negative owner id) from a button. */
object SubscribeHelper {

    /**
     * A user who is not a member ([memberStatus] 0) joins the community of [ownerId], a member
     * leaves it; the button [view] takes no taps while the request runs. [onSubscribed] and
     * [onUnsubscribed] get the community's (positive) id once the server agreed; an error is shown.
     */
    @JvmStatic
    fun toggleSubscription(
        view: View,
        ownerId: Int,
        memberStatus: Int,
        isClosed: Boolean,
        ref: String?,
        trackCode: String?,
        onSubscribed: (Int) -> Unit,
        onUnsubscribed: (Int) -> Unit
    ) {
        // E.g. ownerId -42 gives groupId 42, the id that the requests and the callbacks take.
        val groupId = abs(ownerId)
        val join = memberStatus == 0
        val request = if (join) {
            // A closed community takes the join as a request to join; the server answers it alike.
            GroupsJoin(groupId, false, ref).also { it.setTrackCode(trackCode) }
        } else {
            GroupsLeave(groupId)
        }
        // Disabled before subscribing, so a second tap sends no second request; the result and the
        // error branch both enable it again.
        view.isEnabled = false
        request.toUiObservable().subscribe({ ok ->
            view.isEnabled = true
            // Any answer other than true enables the button again without calling either callback.
            if (ok == true) {
                if (join) onSubscribed(groupId) else onUnsubscribed(groupId)
            }
        }, { error ->
            view.isEnabled = true
            ApiUtils.showError(view.context, error)
        })
    }
}
