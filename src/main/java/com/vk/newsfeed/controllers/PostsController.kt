/*
 * Stateless helpers shared by post screens: a topic picker dialog and three server calls, which
 * ban an owner, ignore an entry and delete a post. Each call observes on the main thread. It fires
 * on the feed bus only on success, and shows the API error message as a toast on failure. Bus
 * listeners therefore hear only of completed actions.
 */
package com.vk.newsfeed.controllers

import android.content.Context
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.api.base.ApiUtils
import com.vk.core.util.ToastUtils
import com.vk.dto.newsfeed.Ownable
import com.vk.dto.newsfeed.PostTopic
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.api.newsfeed.NewsfeedAddBan
import com.vtosters.lite.api.newsfeed.NewsfeedIgnoreItem
import com.vtosters.lite.api.wall.WallDelete
import io.reactivex.android.schedulers.AndroidSchedulers

/** The actions on posts that several screens share. */
object PostsController {

    /** Lets the user pick the post's topic from [topics], [selectedId] marked; the pick goes to [onSelected]. */
    @JvmStatic
    fun showTopicsSelectionDialog(context: Context, topics: List<PostTopic>, selectedId: Int, onSelected: (PostTopic) -> Unit) {
        val titles = topics.map { it.title }.toTypedArray()
        // indexOfFirst gives -1 when no topic matches selectedId. titles and topics share indices,
        // so which maps straight back to a topic.
        val checked = topics.indexOfFirst { it.id == selectedId }
        VkAlertDialog.Builder(context)
            .setSingleChoiceItems(titles, checked) { dialog, which ->
                onSelected(topics[which])
                // The dialog closes right after the callback, on the first pick, and no confirm
                // button is set.
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Hides the posts of [entry]'s owner from the feed for [outdate] ("week" or "always"); once the
     * server agrees the entry leaves the lists (event 100 of the feed's bus).
     */
    @JvmStatic
    fun hideNewsEntry(context: Context, entry: NewsEntry, ref: String?, outdate: String) {
        // An entry that is not Ownable, or has no owner, returns without sending any request.
        val ownerId = (entry as? Ownable)?.owner?.uid ?: return
        NewsfeedAddBan(ownerId, outdate, ref).toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ NewsfeedController.eventBus().fire(100, entry) },
                { ToastUtils.showToast(ApiUtils.getErrorMessage(context, it)) })
    }

    /**
     * Hides [entry] from the user's feed (newsfeed.ignoreItem); once the server agrees the entry
     * stays in the lists as a hidden row (event 101 of the feed's bus has them build it again).
     */
    @JvmStatic
    fun ignore(context: Context, entry: NewsEntry, ref: String?) {
        NewsfeedIgnoreItem(entry, ref).toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The flag is set on the entry before the bus event, so listeners that rebuild its
                // rows already see it ignored.
                entry.setIgnored(true)
                NewsfeedController.eventBus().fire(101, entry)
            }, { ToastUtils.showToast(ApiUtils.getErrorMessage(context, it)) })
    }

    /** Deletes [post] from its wall (wall.delete); once the server agrees it leaves the lists (event 100). */
    @JvmStatic
    fun deletePost(post: Post, context: Context) {
        // The post's own owner and post ids identify it on the server, and the same post object is
        // what the bus event carries.
        WallDelete(post.ownerId, post.postId).toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ NewsfeedController.eventBus().fire(100, post) },
                { ToastUtils.showToast(ApiUtils.getErrorMessage(context, it)) })
    }
}
