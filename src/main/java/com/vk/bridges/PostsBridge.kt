/*
 * Declares how other parts like videos and open post pages; PostsBridgeProvider holds the current
 * bridge. PostNavigator is a chain-style builder: each setter returns the navigator, so options
 * can be set in one expression before startFrom or open. The base open is empty, so only a
 * subclass that overrides it shows a page. The default bridge changes a video's like state and
 * count locally first, then sends the request. On an answer it keeps the server's count; on an
 * error it reverts.
 */
package com.vk.bridges

import android.content.Context
import com.vk.api.base.ApiUtils
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.api.wall.WallLike

/** What the other parts reach of posts: liking an item and opening an item's post page. */
interface PostsBridge {

    /**
     * Likes the video, or takes the like back: the video's state and count change at once, the
     * server is told, and [onDone] runs once it answered (on an error the change is undone).
     */
    fun toggleLike(video: VideoFile, context: Context, ref: String?, onDone: () -> Unit, trackCode: String?)

    /** The page of the post (the comments) that shows [video]. */
    fun createPostNavigator(video: VideoFile): PostNavigator

    /** The page of [post] (with its comments). */
    fun createPostNavigator(post: Post): PostNavigator = PostNavigator(post.ownerId, post.postId)

    /** The page of a list's entry: a post's own page; other entries have none (ids 0). */
    fun createBuilder(entry: com.vk.dto.newsfeed.entries.NewsEntry): PostNavigator =
        if (entry is Post) createPostNavigator(entry) else PostNavigator(0, 0)

    /** Opens an item's post page; [open] does nothing while no post page is in the build. */
    open class PostNavigator(val ownerId: Int, val itemId: Int) {
        // The property setters are private, so setRef, setReferrer and the other chain methods are
        // the only writers.
        var ref: String? = null
            private set
        var fromVideo = false
            private set

        fun setRef(ref: String?): PostNavigator = apply { this.ref = ref }

        fun setFromVideo(): PostNavigator = apply { fromVideo = true }

        /** The comment the page is to be scrolled to (0: the top). */
        var commentId = 0
            private set

        fun scrollToComment(commentId: Int): PostNavigator = apply { this.commentId = commentId }

        /** The list it is opened from, and the entry's track code there. */
        var trackCode: String? = null
            private set

        // Overwrites any ref set earlier through setRef.
        fun setReferrer(ref: String?, trackCode: String?): PostNavigator = apply {
            this.ref = ref
            this.trackCode = trackCode
        }

        /** The page opens at its comments. */
        var toComments = false
            private set

        fun scrollToComments(): PostNavigator = apply { toComments = true }

        // A fragment with no context, for example one not attached, opens nothing.
        fun startFrom(fragment: androidx.fragment.app.Fragment) {
            fragment.context?.let { open(it) }
        }

        // Empty in this class; a subclass overrides it to show the page with the fields gathered
        // above.
        open fun open(context: Context) {}
    }
}

/** Holds the [PostsBridge]; the default one likes through likes.add / likes.delete. */
object PostsBridgeProvider {
    @JvmStatic
    var bridge: PostsBridge = object : PostsBridge {
        override fun toggleLike(video: VideoFile, context: Context, ref: String?, onDone: () -> Unit, trackCode: String?) {
            // The new state is the opposite of the current one.
            val like = !video.liked
            video.updateLiked(like)
            // The UI changes before the request: a liked video with 10 likes shows 9 at once.
            video.likesCount += if (like) 1 else -1
            WallLike(like, video.ownerId, video.videoId, false, 2, video.accessKey, ref).toUiObservable()
                .subscribe({
                    // The server's count replaces the local guess, so likes by others made in the
                    // meantime appear.
                    video.likesCount = it.likes
                    onDone()
                }, {
                    // Undoes both local changes, bringing 9 back to 10 in the example above, then
                    // shows the error.
                    video.updateLiked(!like)
                    video.likesCount += if (like) -1 else 1
                    ApiUtils.showError(context, it)
                })
        }

        // A video's page is addressed by the video's owner id and video id.
        override fun createPostNavigator(video: VideoFile) = PostsBridge.PostNavigator(video.ownerId, video.videoId)
    }

    @JvmStatic
    fun get(): PostsBridge = bridge
}
