/*
 * Loads a preview of an app-supplied post and, when the user asks, publishes it with the same
 * query parameters. onStart reads appId and params from the arguments, works out whether the post
 * targets a group, and runs a load request. The load result becomes the publishing owner, the
 * header text and the list items, and only a shown Post enables publishing. The load and the
 * publish are each stored in pendingAction before they run, so the error view's retry repeats
 * whichever ran last. All UI work goes through the view contract.
 */
package com.vk.newsfeed.postpreview

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import com.vk.api.wall.NewPostRequest
import com.vk.api.newsfeed.PostPreviewWithInfoRequest
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.PostPreviewWithInfo
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.PostDisplayItemsBuilder
import com.vtosters.lite.auth.VKAccountManager
import com.vtosters.lite.ui.posts.PostDisplayContext
import io.reactivex.functions.Consumer
import java.io.IOException

/**
 * A presenter for displaying the post preview with functionality for sending it to the news feed.
 *
 * @property view the [PostPreviewViewContract] view class to which the manipulated data is being returned.
 */
class PostPreviewPresenter(private val view: PostPreviewViewContract) : PostPreviewContract {

    /**
     * The last started request, kept so onRetryClicked can run it again; it is replaced by the
     * publish request once publish is clicked.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * The author shown on the post and the key for the publish request; set by applyPreviewInfo.
     */
    private var owner: Owner? = null
    private var params: String? = null

    override fun onStart(bundle: Bundle) {
        // setting stub with current user profile photo
        view.setPhotoUrl(VKAccountManager.getCurrent().photo)

        params = bundle.getString("params", "")
        val appId = bundle.getInt("appId", 0)

        val uri = Uri.parse(params)
        // A negative owner_id marks a group wall, for example owner_id=-42, and a missing one
        // gives 0, which is treated as a user. toInt throws on a non-integer value; the builder
        // avoids this by replacing such an owner_id with the current user's id.
        val ownerId = uri.getQueryParameter("owner_id")?.toInt() ?: 0
        val isGroup = ownerId < 0
        val isFromGroup = uri.getBooleanQueryParameter("from_group", false)

        pendingAction = {
            setViewState(container = false, loading = true, error = false)

            view.addDisposable(PostPreviewWithInfoRequest(appId, params ?: "").toUiObservable().subscribe(
                    Consumer { info: PostPreviewWithInfo ->
                        applyPreviewInfo(info, isGroup, isFromGroup)
                    },
                    Consumer { error: Throwable ->
                        if (error is VKApiExecutionException && error.code > 0) {
                            // A positive API code ends the screen with that code and message. A
                            // network failure shows the error view so the user can retry. Any
                            // other failure ends the screen with code -100.
                            error.message.let {
                                view.finishWithError(error.code, if (TextUtils.isEmpty(it)) error.message else it)
                            }
                        } else if (error is IOException) {
                            setViewState(container = false, loading = false, error = true)
                        } else {
                            view.finishWithError(-100)
                        }
                    }
            ))
        }

        pendingAction?.invoke()
    }

    /**
     * Handling and processing of the received response with a preview of a post and other needed data.
     */
    private fun applyPreviewInfo(info: PostPreviewWithInfo, toOwner: Boolean, fromOwner: Boolean) {
        val account = VKAccountManager.getCurrent()

        // The group becomes the author only when from_group is set and owner_id is negative. Its
        // id is negated to a wall owner id, so group 42 becomes -42, or 0 if no group came back.
        // Otherwise the current account is the author.
        owner = if (fromOwner && toOwner) {
            Owner(
                    -(info.getGroup()?.id ?: 0), info.getGroup()?.name, info.getGroup()?.photo,
                    info.getGroup()?.verifyInfo
            )
        } else {
            Owner(account.uid, account.name, account.photo, null)
        }

        // Without an entry there is nothing to preview, so the error view is shown and retry
        // reloads.
        if (info.getEntry() == null) {
            setViewState(container = false, loading = false, error = true)
        } else {
            setViewState(container = true, loading = false, error = false)

            info.getApp()?.let { app ->
                val name = if (toOwner) info.getGroup()?.name ?: "" else info.getProfile()?.fullName ?: ""
                val appName = app.title
                val thumbPhotoSrc = app.icon.getImageByWidth(view.getThumbnailSize())?.getUrl() ?: ""
                // The post counts as accepted when the returned profile is the current user.
                val isAccepted = account.uid == info.getProfile()?.uid
                // The app title fills the template's first name and the group or profile name
                // fills its second.
                view.showPostInfo(appName, thumbPhotoSrc, isAccepted, toOwner, name)
            }

            (info.getEntry() as? Post)?.apply {
                // The post's own owner, created if absent, is overwritten with the resolved author
                // so the preview shows who will publish it. An entry that is not a Post leaves the
                // list empty and publishing disabled.
                this@PostPreviewPresenter.owner?.let { owner ->
                    val publisher = this.owner ?: Owner().also { setOwner(it) }
                    publisher.setUid(owner.getUid())
                    publisher.setName(owner.getName())
                    publisher.setPhoto(owner.getPhoto())
                    publisher.setVerifyInfo(owner.getVerifyInfo())

                    getFlags().set(2048, true)

                    showPostEntry(this)
                }
            }
        }
    }

    /**
     * Transforms received entry into preview items, which will be shown in the UI.
     */
    private fun showPostEntry(entry: NewsEntry) {
        val items = PostDisplayItemsBuilder.buildItems(
                entry, PostDisplayContext.Builder().build(), "", "single",
                false
        )

        view.showItems(items)

        // Once the preview is shown, publishing can be enabled.
        view.setPublishEnabled(true)
    }

    override fun onPublishButtonClicked() {
        // Disabled first so repeated taps cannot send the post twice; the error path enables it
        // again.
        view.setPublishEnabled(false)

        params?.let { params ->
            val owners = SparseArray<Owner>(1)
            owner?.let { owner ->
                owners.append(owner.getUid(), owner)
            }

            // Stored before running, so a retry from this point on republishes instead of
            // reloading the preview.
            pendingAction = {
                NewPostRequest(owners).apply {
                    setParams(params)
                }.toUiObservable().also { view.bindToLifecycle(it) }.run {
                    view.addDisposable(this.subscribe(Consumer<Post> { post ->
                        view.finishWithPostId(post.getPostId())
                    }, Consumer<Throwable> { error ->
                        view.setPublishEnabled(true)
                        // A positive API code ends the screen with that code. Other API errors and
                        // non-API errors show a toast and leave the screen open for another
                        // attempt.
                        if (error is VKApiExecutionException) {
                            if (error.code > 0) {
                                view.finishWithError(error.code, error.message)
                            } else {
                                view.showApiError(error)
                            }
                        } else {
                            view.showGenericError()
                        }
                    }).also { view.addDisposable(it) })
                }
            }

            pendingAction?.invoke()
        }
    }

    override fun onCancelButtonClicked() {
        view.finishWithError()
    }

    override fun onRetryClicked() {
        // Runs the load request, or the publish request once publish has been clicked.
        pendingAction?.invoke()
    }

    override fun onStop() {
    }

    private fun setViewState(container: Boolean, loading: Boolean, error: Boolean) {
        // All three panels are set on every call, so each state shows exactly the given
        // combination; for example, loading hides both content and error.
        view.setContainerVisible(container)
        view.setLoadingVisible(loading)
        view.setErrorVisible(error)
    }

}
