/*
 * Drives the settings strip of a post editor as a passive view: it binds a row of tinted text
 * chips from an inflated layout, forwards their clicks to a presenter, and lets the presenter set
 * each chip's text, tint and visibility through the contract methods. Three popup menus are built
 * lazily, each anchored to one chip, and their six items (ids 0–5) are routed back to separate
 * presenter calls. The presenter must be set before onViewCreated, or it misses the postpone
 * delegate and the onStart call. The boolean queries read chip visibility, so they report false
 * once the views are released.
 */
package com.vk.newsfeed.posting.viewpresenter.settings

import android.annotation.SuppressLint
import android.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ItemClickListener
import com.vk.core.util.TimeUtils
import com.vk.core.view.TintTextView
import com.vk.dto.newsfeed.PostTopic
import com.vk.core.extensions.TextViewExt
import com.vk.extensions.isVisible
import com.vk.extensions.setVisible
import com.vtosters.lite.R
import com.vk.newsfeed.controllers.PostsController
import com.vk.newsfeed.posting.PostingSettingsViewContract
import com.vk.newsfeed.posting.PostingSettingsPresenterContract
import com.vk.newsfeed.posting.r.PopupMenuAdapter
import com.vk.newsfeed.posting.r.PopupMenuItem
import java.util.Date

class SettingsPostingView(private val fragmentManager: FragmentManager) : PostingSettingsViewContract, View.OnClickListener, ItemClickListener<PopupMenuItem> {

    /**
     * Chip references stay null until onViewCreated; every update goes through ?. so calls made
     * before binding or after onDestroyView do nothing.
     */
    private var container: View? = null
    private var attachView: TintTextView? = null
    private var postponeSettingsText: TintTextView? = null
    private var hintView: TintTextView? = null
    private var copyrightEditView: TintTextView? = null
    private var copyrightView: TintTextView? = null
    private var topicView: TintTextView? = null

    /**
     * A new delegate is created on each onViewCreated and handed to the presenter.
     */
    private lateinit var postponeDelegate: PostingPostponeDelegate

    /**
     * Assigned in onViewCreated; reading one earlier (including through a lazy popup below) throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dateMenuAdapter: PopupMenuAdapter
    private lateinit var copyrightMenuAdapter: PopupMenuAdapter
    private lateinit var topicsMenuAdapter: PopupMenuAdapter

    /**
     * Built on first access and then cached, so it stays anchored to whichever
     * postponeSettingsText existed at that moment; the !! throws if the chip is not yet bound.
     */
    private val postponeMenu: ActionsPopup by lazy {
        val builder = ActionsPopup.Builder(postponeSettingsText!!, true)
        builder.setAdapter(dateMenuAdapter)
        builder.build()
    }

    /**
     * Ids 0 and 1 are matched in onItemClick; the strings are resolved at construction, so the app
     * context must already be available then.
     */
    private val postponeItems = listOf(
            PopupMenuItem(0, AppContextHolder.context.getString(R.string.posting_postpone_change)),
            PopupMenuItem(1, AppContextHolder.context.getString(R.string.posting_postpone_remove)))

    private val copyrightMenu: ActionsPopup by lazy {
        val builder = ActionsPopup.Builder(copyrightView!!, true)
        builder.setAdapter(copyrightMenuAdapter)
        builder.build()
    }

    private val topicMenu: ActionsPopup by lazy {
        val builder = ActionsPopup.Builder(topicView!!, true)
        builder.setAdapter(topicsMenuAdapter)
        builder.build()
    }

    /**
     * Ids 2 and 3 are handled in onItemClick.
     */
    private val copyrightItems = listOf(
            PopupMenuItem(2, AppContextHolder.context.getString(2131888977)),
            PopupMenuItem(3, AppContextHolder.context.getString(2131888980)))

    /**
     * Ids 4 and 5 are handled in onItemClick.
     */
    private val topicItems = listOf(
            PopupMenuItem(4, AppContextHolder.context.getString(2131888978)),
            PopupMenuItem(5, AppContextHolder.context.getString(2131888981)))

    /**
     * Null until setPresenter; clicks arriving before then are dropped by the ?. calls.
     */
    private var presenter: PostingSettingsPresenterContract? = null

    companion object {
    }

    /**
     * Adapters are created first, so the lazy popups can read them. The presenter's onStart comes
     * last, so any callbacks it makes into this view find every chip bound.
     */
    override fun onViewCreated(view: View) {
        dateMenuAdapter = PopupMenuAdapter(this).also { it.setItems(postponeItems) }
        copyrightMenuAdapter = PopupMenuAdapter(this).also { it.setItems(copyrightItems) }
        topicsMenuAdapter = PopupMenuAdapter(this).also { it.setItems(topicItems) }

        val stub1 = view.findViewById<ViewGroup>(R.id.stub_posting_date)
        postponeDelegate = PostingPostponeDelegate(view.context, fragmentManager)
        // The presenter receives the delegate before onStart, so it can use it while starting.
        presenter?.setPostponeDelegate(postponeDelegate)
        val stub2 = view.findViewById<ViewGroup>(R.id.stub_posting_hint)
        val stub3 = view.findViewById<ViewGroup>(R.id.stub_posting_copyright)

        container = view.findViewById<View>(R.id.posting_settings)
        // The attach chip starts with the accent tint; the other chips get the default tint below.
        attachView = view.findViewById<TintTextView>(R.id.posting_attach).apply {
            setOnClickListener(this@SettingsPostingView)
            applyAccentTint(this)
        }
        postponeSettingsText = view.findViewById<TintTextView>(R.id.posting_date).apply {
            setOnClickListener(this@SettingsPostingView)
        }
        hintView = view.findViewById<TintTextView>(R.id.posting_hint).apply {
            setOnClickListener(this@SettingsPostingView)
        }
        copyrightEditView = view.findViewById<TintTextView>(R.id.posting_copyright_edit).apply {
            setOnClickListener(this@SettingsPostingView)
        }
        copyrightView = view.findViewById<TintTextView>(R.id.posting_copyright).apply {
            setOnClickListener(this@SettingsPostingView)
        }
        topicView = view.findViewById<TintTextView>(R.id.posting_topic).apply {
            setOnClickListener(this@SettingsPostingView)
        }
        applyDefaultTint(postponeSettingsText)
        applyDefaultTint(hintView)
        applyDefaultTint(copyrightEditView)
        applyDefaultTint(topicView)

        presenter?.onStart()
    }

    /**
     * Stops the presenter before releasing the references, so callbacks made during stop still
     * reach live views.
     */
    override fun onDestroyView() {
        presenter?.onStop()
        attachView = null
        postponeSettingsText = null
        hintView = null
        copyrightEditView = null
        container = null
    }

    /**
     * Dispatches by item id, for example id 3 calls onCopyrightDeleteClick, then hides all three
     * menus. Any menu not yet built is created here, which needs its anchor chip bound.
     */
    override fun onItemClick(item: PopupMenuItem, position: Int) {
        when (item.id) {
            0 -> presenter?.onPostponeChangeClick()
            1 -> presenter?.onPostponeRemoveClick()
            2 -> presenter?.onCopyrightChangeClick()
            3 -> presenter?.onCopyrightDeleteClick()
            4 -> presenter?.onTopicChangeClick()
            5 -> presenter?.onTopicDeleteClick()
        }
        postponeMenu.hide()
        copyrightMenu.hide()
        topicMenu.hide()
    }
    
    override fun clearSchedule() {
        // Puts the hint chip back to a fixed label in the neutral style.
        hintView?.let { it.text = it.context?.getString(2131888412) }
        applyDefaultTint(hintView)
    }

    override fun resetSettings() {
        topicView?.let { it.text = it.context?.getString(2131888994) }
        applyDefaultTint(topicView)
    }

    /**
     * Each of these queries reports whether one chip is visible, and gives false when that chip
     * has been released (for example after onDestroyView).
     */
    override fun isScheduled(): Boolean = postponeSettingsText?.isVisible() ?: false

    override fun isPostponed(): Boolean = copyrightView?.isVisible() ?: false

    override fun isEnabled(): Boolean = hintView?.isVisible() ?: false

    override fun isTopicSet(): Boolean = topicView?.isVisible() ?: false

    /**
     * A null view or an id not listed falls through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.posting_date -> presenter?.onPostponeSettingsClick()
            R.id.posting_copyright -> presenter?.onCopyrightClick()
            R.id.posting_topic -> presenter?.onTopicClick()
            R.id.posting_hint -> presenter?.onHintClick()
            R.id.posting_attach -> presenter?.onAttachClick()
            R.id.posting_copyright_edit -> presenter?.onCopyrightEditClick()
        }
    }

    override fun hideTopicPicker() {
        copyrightEditView?.let { it.text = it.context?.getString(2131888950) }
        applyAccentTint(copyrightEditView)
    }

    override fun showScheduleChip() {
        hintView?.let { it.text = it.context?.getString(2131888413) }
        applyAccentTint(hintView)
    }

    override fun isAnonymous(): Boolean = copyrightEditView?.isVisible() ?: false

    override fun setPostponeVisible(visible: Boolean) {
        copyrightEditView?.setVisible(visible)
    }

    override fun setScheduleEnabled(enabled: Boolean) {
        attachView?.setVisible(enabled)
    }

    override fun showTopicChip() {
        copyrightEditView?.let { it.text = it.context?.getString(2131888426) }
        applyDefaultTint(copyrightEditView)
    }

    override fun showTopicSelector() {
        postponeSettingsText?.let { it.text = it.context?.getString(2131888983) }
        applyDefaultTint(postponeSettingsText)
    }

    override fun setScheduleVisible(visible: Boolean) {
        hintView?.setVisible(visible)
    }

    /**
     * TimeUtils.formatDate takes whole seconds, so the millisecond time is divided by 1000 and
     * narrowed to Int (e.g. 1_700_000_000_000 ms becomes 1_700_000_000). The joined text always
     * contains spaces, so it is never empty, and only its first character is upper-cased, for
     * example "x…" becomes "X…".
     */
    @SuppressLint("SetTextI18n")
    override fun setScheduleDate(scheduleDate: Date) {
        val at = postponeSettingsText?.context?.getString(R.string.date_at) ?: ""
        val date = TimeUtils.formatDate((scheduleDate.time / 1000).toInt()) + " $at " + PostingPostponeDelegate.timeFormat.format(scheduleDate)
        postponeSettingsText?.apply {
            text = date.substring(0, 1).toUpperCase() + date.substring(1)
        }
        applyAccentTint(postponeSettingsText)
    }

    /**
     * Opens the popup anchored to the date chip; the first call builds it.
     */
    override fun hideSchedule() {
        postponeMenu.show()
    }

    override fun setVisible(visible: Boolean) {
        container?.setVisible(visible)
    }
    
    override fun setScheduleChecked(scheduleChecked: Boolean) {
        postponeSettingsText?.setVisible(scheduleChecked)
    }

    override fun showSettings() {
        copyrightMenu.show()
    }
    
    override fun setPresenter(presenter: PostingSettingsPresenterContract) {
        this.presenter = presenter
    }

    override fun getPresenter(): PostingSettingsPresenterContract? = presenter

    /**
     * Null once the container is released, or before onViewCreated.
     */
    override fun getContext(): android.content.Context? = container?.context

    /**
     * Opens the popup anchored to topicView.
     */
    override fun hidePanel() {
        topicMenu.show()
    }

    /**
     * The dialog opens only while topicView is bound; the picked topic goes back to the presenter
     * rather than being shown here directly.
     */
    override fun showTopicsSelectionDialog(topics: List<PostTopic>, postingTopicId: Int) {
        topicView?.context?.let { context ->
            PostsController.showTopicsSelectionDialog(context, topics, postingTopicId) { topic -> presenter?.setScheduleTopic(topic) }
        }
    }

    /**
     * Shows the topic title on the chip and switches it to the accent style.
     */
    override fun setScheduleTopic(topic: PostTopic) {
        topicView?.text = topic.title
        applyAccentTint(topicView)
    }

    override fun setPostponeEnabled(enabled: Boolean) {
        topicView?.setVisible(enabled)
    }

    override fun setScheduleActive(scheduleActive: Boolean) {
        copyrightView?.setVisible(scheduleActive)
    }

    /**
     * Neutral style: content background, secondary icon colour on both side drawables, and primary
     * text colour.
     */
    private fun applyDefaultTint(text: TintTextView?) {
        text?.apply {
            setDynamicBackgroundTint(R.attr.background_content)
            setDrawableLeftTint(VKThemeHelper.resolveColor(R.attr.icon_secondary))
            setDrawableRightTint(VKThemeHelper.resolveColor(R.attr.icon_secondary))
            TextViewExt.setTextColorAttr(this, R.attr.text_primary)
        }
    }

    /**
     * Active style: the accent colour for background, drawables and text alike.
     */
    private fun applyAccentTint(text: TintTextView?) {
        text?.apply {
            setDynamicBackgroundTint(R.attr.accent)
            setDynamicDrawableTint(R.attr.accent)
            TextViewExt.setTextColorAttr(this, R.attr.accent)
        }
    }
}
