/*
 * Stateless helpers for situational suggestions. reportAction sends an action for a suggestion id
 * as a UI observable. handleAction opens the suggestion's link or the post composer, then returns
 * a click report built by reportAction.
 */
package com.vk.newsfeed.helpers.posting

import android.content.Context
import com.vk.api.newsfeed.NewsfeedSituationalSuggestAction
import com.vk.common.links.LinkUtils
import com.vk.dto.newsfeed.SituationalSuggest
import com.vk.newsfeed.posting.PostingFragmentBuilder
import io.reactivex.Observable

/** What the situational suggestions' rows and cards do: report the user's action, act on a tap. */
object SituationalPostingHelper {

    /** Reports [action] on suggestion [id] to the server. */
    @JvmStatic
    fun reportAction(id: Int, action: String): Observable<Boolean> = NewsfeedSituationalSuggestAction(id, action).toUiObservable()

    /**
     * The suggestion's button: its link, or else the composer; the tap is reported ([ref]: the list
     * it was shown in, as the analytics know it).
     */
    @JvmStatic
    fun handleAction(context: Context, suggest: SituationalSuggest, ref: String?): Observable<Boolean>? {
        val url = suggest.actionUrl
        // Both null and empty URLs fall back to the composer. ref is passed only along with a
        // link.
        if (!url.isNullOrEmpty()) {
            LinkUtils.openLink(context, url, ref, null)
        } else {
            PostingFragmentBuilder.create().open(context)
        }
        // The click report is returned for the caller to subscribe to. The navigation above has
        // already happened by then.
        return reportAction(suggest.id, "click")
    }
}
