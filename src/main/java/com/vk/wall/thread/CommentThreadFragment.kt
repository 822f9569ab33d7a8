/*
 * Shows the replies of one comment thread as plain text rows. onCreateView reads the ids that
 * Builder stored in the arguments, sends a ThreadRequest, and adds the parsed texts to the list
 * adapter when the result arrives. The subscription is kept and disposed in onDestroyView, so a
 * late response does not reach a view that is gone. Builder writes the owner, post and start ids
 * when it is created and the other options through chained setters. Both sides use the same key
 * constants.
 */
package com.vk.wall.thread

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.vk.api.base.ApiRequest
import com.vk.api.likes.LikesGetList
import com.vk.core.util.RxUtil
import com.vk.navigation.Navigator
import io.reactivex.disposables.Disposable
import org.json.JSONObject

/**
 * The thread of replies under one comment of a post (wall.getComments with the thread's root
 * comment), each as its text.
 */
class CommentThreadFragment : Fragment() {

    /**
     * The pending request; it is disposed together with the view.
     */
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(inflater.context)
        val adapter = ArrayAdapter<String>(inflater.context, android.R.layout.simple_list_item_1)
        list.adapter = adapter
        // requireArguments throws if the fragment has no arguments. A missing int key reads as 0:
        // without setRootCommentId the request goes out with comment_id 0, and a start id of 0
        // leaves start_comment_id out.
        val args = requireArguments()
        // Each parsed list of texts is appended to the adapter; errors go to RxUtil's error
        // consumer.
        disposable = ThreadRequest(args.getInt(KEY_OWNER_ID), args.getInt(KEY_POST_ID), args.getInt(KEY_ROOT_ID), args.getInt(KEY_START_ID))
            .toUiObservable()
            .subscribe({ texts -> adapter.addAll(texts) }, RxUtil.errorConsumer())
        return list
    }

    override fun onDestroyView() {
        // Disposing before super stops the subscriber from adding rows after the view is
        // destroyed.
        disposable?.dispose()
        super.onDestroyView()
    }

    /** wall.getComments of one thread: the texts of the replies to [rootId]. */
    private class ThreadRequest(ownerId: Int, postId: Int, rootId: Int, startCommentId: Int = 0) : ApiRequest<List<String>>("wall.getComments") {
        init {
            param("owner_id", ownerId)
            param("post_id", postId)
            param("comment_id", rootId)
            // 0 means start from the top of the thread, so the parameter is sent only for a real
            // comment id.
            if (startCommentId != 0) param("start_comment_id", startCommentId)
        }

        override fun parse(response: JSONObject): List<String> {
            // A missing response object or items array gives an empty list rather than an error.
            val items = response.optJSONObject("response")?.optJSONArray("items") ?: return emptyList()
            // One string per item, in order. An item without text gives an empty string, which is
            // optString's default.
            return (0 until items.length()).map { items.getJSONObject(it).optString("text") }
        }
    }

    /** The thread of a comment of the post [postId] of [ownerId]; [startCommentId] is where the list starts (0: the top). */
    class Builder(ownerId: Int, postId: Int, startCommentId: Int) : Navigator(CommentThreadFragment::class.java) {
        init {
            args.putInt(KEY_OWNER_ID, ownerId)
            args.putInt(KEY_POST_ID, postId)
            args.putInt(KEY_START_ID, startCommentId)
        }

        /**
         * Each setter stores its value in args and returns the same builder, so calls can be
         * chained before open.
         */
        fun setRootCommentId(id: Int): Builder = apply { args.putInt(KEY_ROOT_ID, id) }

        fun setCommentId(id: Int): Builder = apply { args.putInt(KEY_COMMENT_ID, id) }

        fun setCanComment(can: Boolean): Builder = apply { args.putBoolean(KEY_CAN_COMMENT, can) }

        fun setCanEdit(can: Boolean): Builder = apply { args.putBoolean(KEY_CAN_EDIT, can) }

        fun setCanModerate(can: Boolean): Builder = apply { args.putBoolean(KEY_CAN_MODERATE, can) }

        /**
         * Stores the enum's name, so a reader gets the type back by the same name.
         */
        fun setLikesType(type: LikesGetList.Type): Builder = apply { args.putString(KEY_LIKES_TYPE, type.name) }

        fun setFromNewsfeed(fromNewsfeed: Boolean): Builder = apply { args.putBoolean(KEY_FROM_NEWSFEED, fromNewsfeed) }
    }

    companion object {
        /**
         * Bundle keys; Builder writes and onCreateView reads through these same constants.
         */
        private const val KEY_OWNER_ID = "owner_id"
        private const val KEY_POST_ID = "post_id"
        private const val KEY_START_ID = "start_comment_id"
        private const val KEY_ROOT_ID = "root_comment_id"
        private const val KEY_COMMENT_ID = "comment_id"
        private const val KEY_CAN_COMMENT = "can_comment"
        private const val KEY_CAN_EDIT = "can_edit"
        private const val KEY_CAN_MODERATE = "can_moderate"
        private const val KEY_LIKES_TYPE = "likes_type"
        private const val KEY_FROM_NEWSFEED = "from_newsfeed"
    }
}
