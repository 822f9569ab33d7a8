/*
 * Hosts the post-composition screen as an MVP fragment. onCreate builds a PostingPresenter on the
 * shared PostingInteractor, then pairs each section view with its own presenter and registers both
 * sides with the main presenter. postingViews forwards onViewCreated and onDestroyView to every
 * section. The presenter calls back through PostingFragmentView for toasts, dialogs, progress, the
 * keyboard and delayed work. onCreate must run before the view callbacks, because they use the
 * mention controller and postingViews.
 */
package com.vk.newsfeed.posting

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.StringRes
import com.vk.api.base.ApiUtils
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.setStatusBarStyle
import com.vk.core.extensions.withProgress
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.OsUtil
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.core.util.getAttrDimensionPixelSize
import com.vk.log.L
import com.vk.mentions.MentionSelectViewController
import com.vk.mentions.MentionSelectViewControllerImpl
import com.vk.navigation.markers.FragmentWhiteStatusBar
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPostingViewController
import com.vk.newsfeed.posting.viewpresenter.bottom.BottomPanelPostingControllerImpl
import com.vk.newsfeed.posting.viewpresenter.header.HeaderPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.header.HeaderPostingView
import com.vk.newsfeed.posting.viewpresenter.poster.PosterPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.poster.PosterPostingView
import com.vk.newsfeed.posting.viewpresenter.settings.SettingsPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.settings.SettingsPostingView
import com.vk.newsfeed.posting.viewpresenter.text.TextPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.text.TextPostingView
import com.vtosters.lite.R
import com.vtosters.lite.TabletDialogActivity
import com.vtosters.lite.VKActivity
import com.vtosters.lite.auth.VKAccountManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

open class PostingFragment : BaseMvpFragment<PostingPresenter>(),
        PostingFragmentView,
        FragmentWithoutBottomMenuBar,
        FragmentWhiteStatusBar {

    /**
     * Filled in onCreate in the order header, text, poster, attachments, settings, bottom panel,
     * and each entry receives onViewCreated and onDestroyView in that order.
     */
    private lateinit var postingViews: ArrayList<PostingChildView<*>>
    private lateinit var mentionViewController: MentionSelectViewController

    /**
     * Set in onViewCreated when the host is a TabletDialogActivity, and false until then, so
     * earlier configuration changes skip the dialog resizing.
     */
    private var isTablet = false

    override fun showMessage(message: String?) {
        // The text arrives as the format argument of the group-wall string resource rather than
        // being shown on its own.
        showToast(getString(R.string.post_made_possible_on_wall_of_group, message))
    }

    override fun showApiError(error: VKApiExecutionException) {
        L.error(error)
        // ApiUtils builds the user-facing text; if that text is null or empty, showToast shows
        // nothing, but the error is still logged.
        showToast(ApiUtils.getErrorMessage(requireActivity(), error))
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(activity)
    }

    override fun showExitNewPostDialog() {
        exitNewPostAlertDialogBuilder.show()
    }

    override fun showExitEditPostDialog() {
        exitEditPostAlertDialogBuilder.show()
    }

    override fun showPublishWithoutChangesDialog() {
        publishWithoutChangesDialogBuilder.show()
    }

    override fun addDisposable(disposable: Disposable?) {
        disposable?.let { disposeOnDestroy(it) }
    }

    override fun <T : Any?> bindLifecycle(observable: Observable<T>): Observable<T> {
        // The stream is wrapped with withProgress on the host activity; requireActivity throws if
        // the fragment is detached at call time.
        return observable.withProgress(requireActivity())
    }

    override fun runDelayed(callback: Function0<Unit>?, delay: Long) {
        // Posting through the view runs the callback on the UI thread; if the view is already
        // gone, the callback is dropped.
        view?.postDelayed({ callback?.invoke() }, delay)
    }

    open fun showToast(message: String?) {
        if (message.isNullOrEmpty())
            return
        ToastUtils.showToast(message)
    }

    private var progressDialog: ProgressDialog? = null

    override fun showProgress() {
        // The null check keeps repeated calls from stacking dialogs; the last argument makes the
        // dialog indeterminate.
        if (progressDialog == null) progressDialog = ProgressDialog.show(requireActivity(), null, null, true)
    }

    override fun setResultCode(resultCode: Int) {
        setResult(resultCode)
    }

    override fun showErrorRes(@StringRes id: Int) {
        activity?.let { showToast(it.getString(id)) }
    }

    override fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun isProgressShown(): Boolean {
        // On a tablet dialog activity, only the activity finishing counts. On phones, the fragment
        // being removed counts as well, and a missing activity yields false.
        return if (isTablet) {
            activity?.isFinishing ?: false
        } else {
            if (isRemoving || activity?.isFinishing == true) {
                true
            } else false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the presenter unfiltered.
        presenter!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resizing happens only on a tablet inside a TabletDialogActivity; for example, a 1200 px
        // display gives a 900 px dialog in portrait and 1080 px in landscape, and any other
        // orientation gives 0.
        if (Screen.isTablet(requireContext()) && isTablet) {
            val dialogActivity = activity as TabletDialogActivity
            val width = when (newConfig.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> (Screen.getDisplayWidth() * 0.75).toInt()
                Configuration.ORIENTATION_LANDSCAPE -> (Screen.getDisplayWidth() * 0.9).toInt()
                else -> 0
            }

            dialogActivity.setDialogWidth(width)
            dialogActivity.updateDialogSize()
        }

        // The presenter is notified on every configuration change, tablet or not.
        presenter!!.onConfigurationChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The interactor is a shared instance obtained here and released in onDestroy.
        val interactor = PostingInteractor.getInstance()
        presenter = PostingPresenter(this, interactor)

        postingViews = ArrayList()

        val me = VKAccountManager.getCurrent().uid
        val headerPostingView = HeaderPostingView()
        postingViews.add(headerPostingView)
        val textPostingView = TextPostingView()
        postingViews.add(textPostingView)
        val posterPostingView = PosterPostingView()
        postingViews.add(posterPostingView)
        val attachmentsPostingViewController = AttachmentsPostingViewController(activity!!, me, this)
        postingViews.add(attachmentsPostingViewController)
        val settingsPostingView = SettingsPostingView(activity!!.fragmentManager)
        postingViews.add(settingsPostingView)

        // Each section is wired the same way: its presenter is built from the main presenter and
        // its view, the view receives the presenter, and the main presenter stores it.
        val headerPresenter = HeaderPostingPresenter(presenter!!, headerPostingView, interactor)
        headerPostingView.presenter = headerPresenter
        presenter!!.setHeaderPresenter(headerPresenter)

        val textPostingPresenter = TextPostingPresenter(presenter!!, textPostingView)
        textPostingView.setPresenter(textPostingPresenter)
        presenter!!.setTextPresenter(textPostingPresenter)

        val posterPostingPresenter = PosterPostingPresenter(presenter!!, posterPostingView)
        posterPostingView.presenter = posterPostingPresenter
        presenter!!.setPosterPresenter(posterPostingPresenter)

        val attachmentsPostingPresenter = AttachmentsPostingPresenter(presenter!!, attachmentsPostingViewController)
        attachmentsPostingViewController.setPresenter(attachmentsPostingPresenter)
        presenter!!.setAttachmentsPresenter(attachmentsPostingPresenter)

        val settingsPostingPresenter = SettingsPostingPresenter(presenter!!, settingsPostingView)
        settingsPostingView.setPresenter(settingsPostingPresenter)
        presenter!!.setSettingsPresenter(settingsPostingPresenter)

        val bottomPanelPostingViewController = BottomPanelPostingControllerImpl()
        postingViews.add(bottomPanelPostingViewController)
        // The bottom panel has no presenter of its own and talks to the main presenter directly.
        bottomPanelPostingViewController.presenter = presenter
        presenter!!.setBottomPanelController(bottomPanelPostingViewController)

        // Created here rather than in onCreateView, because onCreateView calls createView on it.
        mentionViewController = MentionSelectViewControllerImpl(presenter!!)
        presenter!!.setMentionController(mentionViewController)
        // Runs last, so every section presenter and controller is already registered when the main
        // presenter receives the fragment arguments.
        presenter!!.onCreate(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_posting, container, false) as ViewGroup
        val content = view.findViewById<View>(R.id.content)
        val mentionContent = mentionViewController.createView(view)
        mentionViewController.setListBottomMargin(view.resources.getDimensionPixelSize(R.dimen.mention_items_size))
        // the mention view takes the content's place in the layout
        val contIndex = view.indexOfChild(content)
        // Removing the content first and then adding at the same index keeps its position among
        // the siblings.
        view.removeViewAt(contIndex)
        view.addView(mentionContent, contIndex)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        PostingInteractor.release()
    }

    override fun onDestroyView() {
        // Undoes the setDefaultLayoutEnabled(false) made in onViewCreated, so the activity's
        // default layout returns once this view is gone.
        postingViews.forEach { it.onDestroyView() }
        (activity as? VKActivity)?.setDefaultLayoutEnabled(true)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        // The status bar style is applied only on phones where the OS allows changing it; tablets
        // skip it.
        if (activity != null && OsUtil.canChangeStatusBarStyle() && !Screen.isTablet(activity)) {
            activity.setStatusBarStyle(getStatusBarStyle())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Section views bind to the inflated layout before the main presenter's onViewCreated
        // runs.
        postingViews.forEach { it.onViewCreated(view) }
        presenter!!.onViewCreated(arguments)
        // Must be set before the next line, since onConfigurationChanged checks it to size the
        // tablet dialog for the current orientation.
        isTablet = activity is TabletDialogActivity
        onConfigurationChanged(resources.configuration)
        val actionBarSize = view.context.getAttrDimensionPixelSize(android.R.attr.actionBarSize)
        val contentStatusBarHeight = view.context.resources.getDimensionPixelSize(R.dimen.content_status_height)
        // The offset is the action bar height minus the content status height; for example, 168 px
        // and 72 px give 96 px.
        mentionViewController.setExpandedOffset(actionBarSize - contentStatusBarHeight)
        val editText = view.findViewById<EditText>(R.id.text)
        // The listener removes itself on the first pre-draw and opens the keyboard for the text
        // field.
        editText.viewTreeObserver.addOnPreDrawListener(EditTextPreDrawListener(editText))
        (activity as? VKActivity)?.setDefaultLayoutEnabled(false)
    }

    /**
     * Each builder is created on first use, when context must be non-null, and is kept for later
     * shows.
     */
    private val exitNewPostAlertDialogBuilder by lazy {
        VkAlertDialog.Builder(context!!).apply {
            setTitle(R.string.dialog_title)
            setMessage(R.string.vkim_confirm_action_caption)
            setPositiveButton(R.string.mg_alert_yes, exitListener)
            setNegativeButton(R.string.vk_cancel, null)
        }
    }

    private val exitEditPostAlertDialogBuilder by lazy {
        VkAlertDialog.Builder(context!!).apply {
            setTitle(R.string.dialog_title)
            setMessage(R.string.n_edit_post_alert_caption)
            setPositiveButton(R.string.n_edit_post_alert_continue_edit, exitListener)
            setNegativeButton(R.string.vk_cancel, null)
        }
    }

    private val publishWithoutChangesDialogBuilder by lazy {
        VkAlertDialog.Builder(context!!).apply {
            setTitle(R.string.dialog_title)
            setMessage(R.string.n_edit_post_alert_publish_caption)
            // Confirming asks the presenter to publish without changes; cancel only closes the
            // dialog.
            setPositiveButton(R.string.n_edit_post_alert_publish) { _, _ -> presenter!!.publishWithoutChanges() }
            setNegativeButton(R.string.vk_cancel, null)
        }
    }

    /**
     * Shared by both exit dialogs; being lazy, it is read only when a builder is first built, so
     * declaring it after them is harmless.
     */
    private val exitListener by lazy {
        DialogInterface.OnClickListener { _, _ ->
            presenter!!.onExit()
            // The presenter handles the exit before the screen is closed.
            finish()
        }
    }
}
