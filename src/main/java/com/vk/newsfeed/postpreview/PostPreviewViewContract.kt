/*
 * The operations the preview presenter calls on its screen. They show the post rows and the app
 * info, toggle the container, loading, error and publish states, and finish the screen with a post
 * id or with an error. Requests are wrapped by bindToLifecycle and their subscriptions are handed
 * to addDisposable, so the screen controls how long they live.
 */
package com.vk.newsfeed.postpreview

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vtosters.lite.ui.posts.PostDisplayItem
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** The view of the post preview, which [PostPreviewPresenter] drives. */
interface PostPreviewViewContract {
    fun showItems(items: List<PostDisplayItem>)

    fun setPhotoUrl(photoUrl: String)

    /** The app [name] (its picture [thumbnailUrl]) proposes a post to [groupName]'s wall or the user's. */
    fun showPostInfo(name: String, thumbnailUrl: String, accepted: Boolean, fromGroup: Boolean, groupName: String)

    fun showGenericError()

    fun showApiError(error: VKApiExecutionException)

    /**
     * Closes the screen and reports the given post id.
     */
    fun finishWithPostId(postId: Int)

    /** Closes the screen: with neither a code nor a description as cancelled, else as failed. */
    fun finishWithError(code: Int? = null, description: String? = null)

    /**
     * The container, loading and error toggles are separate calls, so the presenter switches each
     * state on and off itself.
     */
    fun setContainerVisible(visible: Boolean)

    fun setLoadingVisible(visible: Boolean)

    fun setErrorVisible(visible: Boolean)

    fun setPublishEnabled(enabled: Boolean)

    /** The width of the app's picture, px. */
    fun getThumbnailSize(): Int

    /** The request with the screen's progress shown while it runs. */
    fun <T> bindToLifecycle(observable: Observable<T>): Observable<T>

    fun addDisposable(d: Disposable)
}
