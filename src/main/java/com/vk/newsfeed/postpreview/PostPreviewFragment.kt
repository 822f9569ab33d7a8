/*
 * Shows a preview of a post that an app asks to publish, and reports the outcome to the hosting
 * activity as a result. The fragment is the passive view for PostPreviewPresenter. It builds the
 * presenter in onCreate, binds its views in onViewCreated, and only then hands the arguments to
 * the presenter. The presenter calls back through the contract methods to toggle the loading,
 * error and content panels, fill the list and header, and finish. Every view-facing method goes
 * through a nullable view field, so callbacks that arrive after onDestroyView do nothing.
 */
package com.vk.newsfeed.postpreview

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.base.ApiUtils
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.extensions.withProgress
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.lists.DefaultErrorView
import com.vk.lists.OnRetryClickListener
import com.vtosters.lite.R
import com.vk.newsfeed.adapters.PostDisplayItemsAdapter
import com.vtosters.lite.ui.posts.PostDisplayItem
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Fragment for displaying a preview for a received post and publishing it.
 */
class PostPreviewFragment : BaseFragment(), PostPreviewViewContract, View.OnClickListener {

    /**
     * Created in onCreate and kept across view recreation; it receives click and retry events and
     * drives the other view methods.
     */
    private var presenter: PostPreviewContract? = null
    private var adapter: PostDisplayItemsAdapter? = null
    private var container: ViewGroup? = null
    private var photoView: VKImageView? = null
    private var thumbView: VKImageView? = null
    private var messageView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var publishButton: TextView? = null
    private var errorView: DefaultErrorView? = null
    private var loadingView: View? = null

    override fun showItems(items: List<PostDisplayItem>) {
        adapter?.reset(items)
    }

    override fun setPhotoUrl(photoUrl: String) {
        photoView?.load(photoUrl)
    }

    override fun showPostInfo(
            name: String,
            thumbnailUrl: String,
            accepted: Boolean,
            fromGroup: Boolean,
            groupName: String
    ) {
        // setting user photo
        thumbView?.load(thumbnailUrl)

        // The accepted template wins over the from-group one, and only the from-group template is
        // formatted without groupName. The presenter passes the app title as name and the owner or
        // profile name as groupName.
        val messageText = when {
            accepted -> activity?.getString(R.string.post_preview_text_accepted, name, groupName)
            fromGroup -> activity?.getString(R.string.post_preview_text_from_group, name)
            else -> activity?.getString(R.string.post_preview_text, name, groupName)
        }

        val spanText = SpannableString(messageText)

        // making description of from whom to whom a post will be published bold
        with(activity?.getString(R.string.post_preview_text_accepted)?.indexOf("%1\$s")) {
            // The bold start is where %1$s sits in the accepted template, whichever template was
            // used above, and the span covers name.length characters; a missing placeholder gives
            // -1 and no span.
            if (this != null && this >= 0) {
                spanText.setSpan(StyleSpan(Typeface.BOLD), this, this + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // The from-group template carries no groupName, so there is no second part to bold.
        if (!fromGroup) {
            val subsetStringId = if (accepted) R.string.post_preview_text_accepted else R.string.post_preview_text
            activity?.getString(subsetStringId)?.apply {
                // In the raw template %2$s follows %1$s, so once that 4-character placeholder
                // becomes name the position shifts by name.length - 4. Example: in "A %1$s B %2$s"
                // the marker is at 9; with name "Bob" the start is 9 - 4 + 3 = 8, which is where
                // the group name begins in "A Bob B ...". This offset holds only when %1$s appears
                // once, before %2$s.
                val groupNameStart = lastIndexOf("%2\$s").minus(4).plus(name.length)
                spanText.setSpan(
                        StyleSpan(Typeface.BOLD), groupNameStart, groupNameStart + groupName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        messageView?.text = spanText
    }

    override fun showGenericError() {
        activity?.getString(R.string.error)?.run {
            showToast(this)
        }
    }

    override fun showApiError(error: VKApiExecutionException) {
        showToast(ApiUtils.getErrorMessage(requireContext(), error))
    }

    override fun finishWithPostId(postId: Int) {
        finishWithResult(Activity.RESULT_OK, Intent().putExtra("postId", postId))
    }

    /**
     * Both null, as when the cancel button passes nothing, means a plain cancel with no data.
     * Otherwise result code 10 carries the error code and description back, such as -100 for
     * failures that are neither API nor network errors.
     */
    override fun finishWithError(code: Int?, description: String?) {
        if (code == null && description == null) {
            finishWithResult(Activity.RESULT_CANCELED, null)
        } else {
            finishWithResult(10, Intent().putExtra("code", code).putExtra("description", description))
        }
    }

    override fun setContainerVisible(visible: Boolean) {
        container?.setVisible(visible)
    }

    override fun setLoadingVisible(visible: Boolean) {
        loadingView?.setVisible(visible)
    }

    override fun setErrorVisible(visible: Boolean) {
        errorView?.setVisible(visible)
    }

    override fun setPublishEnabled(enabled: Boolean) {
        publishButton?.isEnabled = enabled
    }

    /**
     * Pixel width used to pick the app icon size; it is 0 when the fragment has no activity.
     */
    override fun getThumbnailSize(): Int = activity?.resources?.getDimensionPixelSize(R.dimen.post_preview_photo) ?: 0

    fun showToast(text: String) {
        ToastUtils.showToast(text)
    }

    /**
     * Adds a progress indicator bound to the activity; requireActivity throws if the fragment is
     * detached.
     */
    override fun <T> bindToLifecycle(observable: Observable<T>): Observable<T> {
        return observable.withProgress(requireActivity())
    }

    /**
     * Subscriptions passed here are disposed when the fragment is destroyed, so pending requests
     * stop calling back.
     */
    override fun addDisposable(d: Disposable) {
        disposeOnDestroy(d)
    }

    /**
     * Sets the cancelled result before the default back handling closes the screen.
     */
    override fun onBackPressed(): Boolean {
        activity?.setResult(Activity.RESULT_CANCELED)
        return super.onBackPressed()
    }

    /**
     * Receiving clicks on the buttons.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Publish button
            R.id.publish_button -> presenter?.onPublishButtonClicked()
            // Cancel button
            R.id.cancel_button -> presenter?.onCancelButtonClicked()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter and adapter live as long as the fragment instance, not its view, so the
        // same adapter is reattached to each new RecyclerView in onViewCreated.
        presenter = PostPreviewPresenter(this)
        adapter = PostDisplayItemsAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_post_preview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        container = view.findViewById(R.id.preview_container)
        photoView = view.findViewById(R.id.background_photo)
        thumbView = view.findViewById(R.id.thumb_photo)
        messageView = view.findViewById(R.id.message)

        errorView = view.findViewById(R.id.error_view)
        errorView?.setRetryClickListener(object : OnRetryClickListener {
            override fun onRetryClick() {
                presenter?.onRetryClicked()
            }
        })

        loadingView = view.findViewById(R.id.loading_view)

        publishButton = view.findViewById(R.id.publish_button)
        publishButton?.setOnClickListener(this)

        view.findViewById<View>(R.id.cancel_button)?.setOnClickListener(this)

        recyclerView = view.findViewById(R.id.preview_items_recycler)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(activity)

        // Called last because onStart immediately calls setPhotoUrl and the visibility setters,
        // which need the bound views. Arguments must be set, as the builder does, or the !!
        // throws.
        presenter?.onStart(arguments!!)
    }

    override fun onDestroyView() {
        // The presenter is told first. Nulling the fields then releases the old view hierarchy and
        // turns later presenter callbacks into no-ops.
        presenter?.onStop()
        container = null
        photoView = null
        thumbView = null
        messageView = null
        errorView = null
        loadingView = null
        recyclerView = null
        publishButton = null

        super.onDestroyView()
    }

    companion object
}
