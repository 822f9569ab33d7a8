/*
 * Adds an item to the user's bookmarks or removes it, and holds the tag the saved list is narrowed
 * to. toggleFave reads the item's current flag to choose the direction and builds the matching
 * request from the item's runtime type. It then adds the shared ref and track_code parameters and
 * subscribes on the UI thread. The item's flag changes only when the reply arrives, and the two
 * lambdas report success or failure back to the row.
 */
package com.vk.fave

import android.content.Context
import com.vk.api.base.ApiRequest
import com.vk.core.util.ToastUtils
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.narratives.Narrative
import com.vk.fave.entities.FaveMetaInfo
import com.vtosters.lite.R
import com.vtosters.lite.attachments.ArticleAttachment
import core.data.fave.model.Favable
import io.reactivex.disposables.Disposable
import org.json.JSONObject

/** Saves items to the user's bookmarks and removes them: links (fave.addLink), articles (fave.addArticle) and narratives (fave.addNarrative). */
object FaveController {

    /** The tag the saved items are narrowed to (null: all of them). */
    var selectedTag: com.vk.fave.entities.FaveTag? = null
        /**
         * Only selectTag writes this field. Because it belongs to a singleton, the choice is
         * shared by every screen for the life of the process.
         */
        private set

    /** Narrows the saved items to [tag]'s. */
    @JvmStatic
    fun selectTag(tag: com.vk.fave.entities.FaveTag?) {
        selectedTag = tag
    }

    /** Bookmarks are on for a signed-in user. */
    @JvmStatic
    fun isFaveEnabled(): Boolean = com.vk.bridges.AuthBridge.get().getAccount().isLoggedIn()

    /**
     * Saves [fave] when it is not saved, else removes it. [callback] gets the new state and the item
     * once the server took it; [onDeleteRestHandler] gets the item when it could not be changed, so
     * that the row shows its state again.
     */
    @JvmStatic
    fun toggleFave(
        context: Context,
        fave: Favable,
        metaInfo: FaveMetaInfo,
        callback: (Boolean, Favable) -> Unit = { _, _ -> },
        onDeleteRestHandler: (Favable) -> Unit = {}
    ): Disposable? {
        // The direction comes from the current flag. For example, an item whose isFave() is false
        // gets an add request and is set to true when the reply arrives.
        val save = !fave.isFave()
        // An item of a kind with no request mapping yields null, so nothing is sent and the caller
        // gets no Disposable to hold.
        val request = request(fave, save, metaInfo) ?: return null
        return request.toUiObservable().subscribe({
            // The flag changes only in the success branch, never before the request, so a failed
            // request leaves it as it was.
            fave.setFave(save)
            ToastUtils.showToast(if (save) R.string.fave_added else R.string.fave_removed)
            callback(save, fave)
        }, {
            ToastUtils.showToast(R.string.fave_error)
            // On error the item's flag is untouched, and the handler lets the row redraw from that
            // unchanged state.
            onDeleteRestHandler(fave)
        })
    }

    /**
     * Picks the method by the item's runtime type and the direction. Links are keyed by URL, with
     * a title only when adding. Articles are keyed by owner, id and URL, and narratives by owner
     * and id.
     */
    private fun request(fave: Favable, save: Boolean, metaInfo: FaveMetaInfo): ApiRequest<Boolean>? = when (fave) {
        is SnippetAttachment -> Request(if (save) "fave.addLink" else "fave.removeLink").apply {
            param("link", fave.url)
            if (save) param("title", fave.title)
        }
        is ArticleAttachment -> Request(if (save) "fave.addArticle" else "fave.removeArticle").apply {
            param("owner_id", fave.article.ownerId)
            param("article_id", fave.article.id)
            param("url", fave.article.url)
        }
        is Narrative -> Request(if (save) "fave.addNarrative" else "fave.removeNarrative").apply {
            param("owner_id", fave.ownerId)
            param("id", fave.id)
        }
        else -> null
    }?.apply {
        // Applied to whichever request the when produced; ?. skips it when the result is null.
        // Every method therefore carries the same ref and track_code.
        param("ref", metaInfo.ref)
        // The post's track code is used when present; the list's ref source stands in when the
        // track code is null.
        param("track_code", metaInfo.trackCode ?: metaInfo.refSource)
    }

    private class Request(method: String) : ApiRequest<Boolean>(method) {
        /**
         * A response field of 1 parses to true. Any other value, or a missing field (optInt gives
         * 0), parses to false.
         */
        override fun parse(response: JSONObject) = response.optInt("response") == 1
    }
}
