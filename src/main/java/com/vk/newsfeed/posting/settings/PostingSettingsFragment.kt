/*
 * Shows the post settings screen as the view side of an MVP pair. It inflates switches and rows,
 * hands row clicks and the notifications toggle to the presenter, and lets the presenter read and
 * set switch states, visibility and enablement through the PostingSettingsView members. The
 * presenter is built in onCreate from the arguments and from a providers object that asks the
 * current account whether source and settings changes are allowed. View references exist only
 * between onCreateView and onDestroyView; outside that window the view-backed members do nothing
 * or report false.
 */
package com.vk.newsfeed.posting.settings

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.vk.common.links.LinkProcessor
import com.vk.common.view.settings.SettingsSwitchView
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.extensions.setStatusBarStyle
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.util.AppContextHolder
import com.vk.core.util.OsUtil
import com.vk.core.util.Screen
import com.vk.core.view.links.ClickableLinkSpan
import com.vk.dto.newsfeed.AwayLink
import com.vk.extensions.setVisible
import com.vk.navigation.markers.FragmentWhiteStatusBar
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import com.vtosters.lite.LinkSpan
import com.vtosters.lite.R
import com.vtosters.lite.auth.VKAccountManager

class PostingSettingsFragment : BaseMvpFragment<PostingSettingsContract>(), PostingSettingsView, View.OnClickListener, FragmentWithoutBottomMenuBar, FragmentWhiteStatusBar {
    private companion object {
        private const val CITATION_LINK = "https://vk.com/@adminsclub-citation"
        /**
         * Right padding in pixels for each switch row, computed once from 8 dp.
         */
        private val sidePadding = Screen.dp(8)

        /**
         * Replaces only the right padding with sidePadding and keeps the other three sides; a null
         * receiver is skipped.
         */
        private fun View?.applyPadding() {
            val container = this ?: return
            container.setPadding(container.paddingLeft, container.paddingTop, sidePadding, container.paddingBottom)
        }
    }

    /**
     * Backing field for presenter, holding whatever onCreate, setContract or the presenter setter
     * stored last.
     */
    private var contract: PostingSettingsContract? = null

    /**
     * Each checked property reads false and ignores writes while its switch reference is null,
     * that is before onCreateView or after onDestroyView.
     */
    override var isCommentsChecked: Boolean
        get() = commentsSwitch?.isChecked() ?: false
        set(checked) {
            commentsSwitch?.setChecked(checked)
        }
    override var isAdChecked: Boolean
        get() = adSwitch?.isChecked() ?: false
        set(checked) {
            adSwitch?.setChecked(checked)
        }
    override var isNotificationsChecked: Boolean
        get() = notificationsSwitch?.isChecked() ?: false
        set(checked) {
            notificationsSwitch?.setChecked(checked)
        }
    override var isSocialExportChecked: Boolean
        get() = socialExportSwitch?.isChecked() ?: false
        set(checked) {
            socialExportSwitch?.setChecked(checked)
        }
    override var isCopyrightChecked: Boolean
        get() = copyrightSwitch?.isChecked() ?: false
        set(checked) {
            copyrightSwitch?.setChecked(checked)
        }

    override fun setCommentsVisible(visible: Boolean) {
        commentsSwitch?.setVisible(visible)
    }
    override fun setCommentsEnabled(checked: Boolean) {
        commentsSwitch?.setButtonEnabled(checked)
    }
    override fun setAdVisible(visible: Boolean) {
        adSwitch?.setVisible(visible)
    }
    override fun setAdEnabled(checked: Boolean) {
        adSwitch?.setButtonEnabled(checked)
    }

    override fun setSocialViewVisible(visible: Boolean) {
        socialView?.setVisible(visible)
    }
    override fun setSocialExportVisible(visible: Boolean) {
        socialExportSwitch?.setVisible(visible)
    }
    override fun setSocialExportEnabled(checked: Boolean) {
        socialExportSwitch?.setButtonEnabled(checked)
    }

    override fun setCopyrightViewVisible(visible: Boolean) {
        copyrightView?.setVisible(visible)
    }
    override fun setCopyrightVisible(visible: Boolean) {
        copyrightSwitch?.setVisible(visible)
    }
    override fun setCopyrightEnabled(checked: Boolean) {
        copyrightSwitch?.setEnabled(checked)
    }

    override fun setNotificationsVisible(checked: Boolean) {
        notificationsSwitch?.setVisible(checked)
    }
    override fun setSubtitle(subtitle: String) {
        subtitleView?.text = subtitle
    }

    private var commentsSwitch: SettingsSwitchView? = null
    private var adSwitch: SettingsSwitchView? = null
    private var socialView: View? = null
    private var socialExportSwitch: SettingsSwitchView? = null
    private var copyrightView: View? = null
    private var copyrightSwitch: SettingsSwitchView? = null
    private var notificationsSwitch: SettingsSwitchView? = null
    private var sourceMenuAnchor: View? = null
    private var subtitleView: TextView? = null

    /**
     * Built on first use from two app strings joined as base, one space, then link text. The base
     * part reports a citation click to the presenter and the link part opens CITATION_LINK. For a
     * 10-character base and a 5-character link, fullText has 16 characters: the first span covers
     * 0 until 10, the second 11 until 16, and the space at 10 has no span.
     */
    private val subtitleSpannableString: SpannableString by lazy {
        val context = AppContextHolder.context
        val baseText = context.getString(R.string.diary_citation_subtitle)
        val linkText = context.getString(R.string.diary_citation_link)
        val fullText = "$baseText $linkText"
        val subtitleSpannableString = SpannableString(fullText)

        val linkSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                presenter?.onCitationClick()
            }

            // Leaving the paint untouched keeps the base part drawn like plain text, without the
            // usual link color and underline.
            override fun updateDrawState(ds: TextPaint?) {
                // do nothing
            }
        }
        subtitleSpannableString.setSpan(linkSpan, 0, fullText.length - linkText.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val clickableLinkSpan = LinkSpan(object : ClickableLinkSpan.ClickableLinkSpanListener {
            override fun onClick(link: AwayLink) {
                // The AwayLink argument is not used; the fixed CITATION_LINK is opened with the
                // fragment's context, which requireContext only returns while the fragment is
                // attached.
                LinkProcessor.openLink(requireContext(), CITATION_LINK)
            }
        })
        clickableLinkSpan.setColorAttr(R.attr.accent)
        subtitleSpannableString.setSpan(clickableLinkSpan, fullText.length - linkText.length, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        subtitleSpannableString
    }

    /**
     * Both checks fetch the current account on each call rather than caching an answer.
     */
    private val providers = object : PostingSettingsProviders {
        override fun canChangeSource() = VKAccountManager.getCurrent().isSourceChangeAllowed()
        override fun canChangeSettings() = VKAccountManager.getCurrent().isSettingsChangeAllowed()
    }

    /**
     * A contract set here before onCreate is replaced by the presenter that onCreate builds.
     */
    fun setContract(contract: PostingSettingsContract) {
        this.contract = contract
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter gets this view, the account-based providers and the fragment's arguments
        // bundle.
        contract = PostingSettingsPresenter(this, providers, arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.social_posting_fragment_settings, container, false) as ViewGroup

        commentsSwitch = root.findViewById<SettingsSwitchView>(R.id.settings_comments).apply {
            applyPadding()
        }

        adSwitch = root.findViewById<SettingsSwitchView>(R.id.settings_ad).apply {
            applyPadding()
        }

        notificationsSwitch = root.findViewById<SettingsSwitchView>(R.id.settings_notifications).apply {
            applyPadding()
            // Only the notifications switch reports changes; the other switches are read through
            // the checked properties.
            setOnCheckedChangesListener(CompoundButton.OnCheckedChangeListener { _, isChecked ->
                presenter!!.onNotificationsCheckedChanged(isChecked)
            })
        }

        socialExportSwitch = root.findViewById<SettingsSwitchView>(R.id.settings_social_export).apply {
            applyPadding()
        }

        copyrightSwitch = root.findViewById<SettingsSwitchView>(R.id.settings_copyright).apply {
            applyPadding()
        }

        root.findViewById<View>(R.id.social_container).apply {
            setOnClickListener(this@PostingSettingsFragment)
        }.also { socialView = it }

        root.findViewById<View>(R.id.copyright_container).apply {
            setOnClickListener(this@PostingSettingsFragment)
        }.also { copyrightView = it }

        subtitleView = root.findViewById(R.id.settings_subtitle)

        root.findViewById<View>(R.id.source_container).apply {
            setOnClickListener(this@PostingSettingsFragment)
        }.also { sourceMenuAnchor = it }

        // The lazy subtitle is built here on the first onCreateView and reused when the view is
        // recreated.
        root.findViewById<TextView>(R.id.citation_link).apply {
            setText(subtitleSpannableString)
        }
        root.findViewById<View>(R.id.help_container).setOnClickListener(this)

        return root
    }

    /**
     * Drops every view reference before the base class tears down, so the fragment holds no views
     * after its view is gone and later view-backed calls become no-ops.
     */
    override fun onDestroyView() {
        sourceMenuAnchor = null
        subtitleView = null
        socialView = null
        copyrightView = null
        socialExportSwitch = null
        commentsSwitch = null
        adSwitch = null
        notificationsSwitch = null
        copyrightSwitch = null
        super.onDestroyView()
    }

    /**
     * Shows a popup anchored to the source row with a group entry and a profile entry, each
     * reporting its choice to the presenter; does nothing when no anchor view exists.
     */
    override fun showSourceMenu() {
        val anchor = sourceMenuAnchor ?: return
        ActionsPopup.Builder(anchor, true).apply {
            addItem(R.string.social_publication_menu_tab_group) {
                presenter?.onSourceGroupSelected()
            }
            addItem(R.string.social_publication_menu_tab_profile) {
                presenter?.onSourceProfileSelected()
            }
        }.show()
    }

    override fun onResume() {
        super.onResume()
        val activity = activity ?: return
        // The status bar style is changed only when the OS allows it and the device is not a
        // tablet.
        if (!OsUtil.canChangeStatusBarStyle() || Screen.isTablet(activity)) return
        activity.setStatusBarStyle(getStatusBarStyle())
    }

    /**
     * Reads and writes the same contract field, so setContract and this setter are
     * interchangeable.
     */
    override var presenter: PostingSettingsContract?
        get() = contract
        set(value) {
            contract = value
        }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.source_container -> presenter!!.onSourceClick()
            R.id.citation_link, R.id.social_container, R.id.copyright_container -> presenter!!.onCitationClick()
            R.id.help_container -> presenter!!.onHelpClick()
        }
    }

    /**
     * Without a presenter the back press is not consumed.
     */
    override fun onBackPressed(): Boolean = presenter?.onBackPressed() ?: false

    /**
     * Lets the presenter close the screen and pass a result code and data back to the screen that
     * opened it.
     */
    override fun closeWithResult(resultCode: Int, data: Intent?) {
        finishWithResult(resultCode, data)
    }
}
