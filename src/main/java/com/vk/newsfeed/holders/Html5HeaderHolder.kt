/*
 * Renders the header row of an HTML5 ad entry in the news feed: an icon, a title and a subtitle
 * built from the entry's description plus optional additional text. Binding fills the views and
 * then resizes the header to fit the subtitle. Tapping the header records an ad click and follows
 * the ad's action. The menu button opens a popup to hide or report the ad. Hiding sends a request
 * behind a progress indicator and, on success, fires event 100 for the entry on the newsfeed event
 * bus.
 */
package com.vk.newsfeed.holders

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.api.adsint.AdsintHideAd
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.extensions.notNullNotEmpty
import com.vk.core.extensions.withProgress
import com.vk.core.util.Screen
import com.vk.core.view.links.LinkedTextView
import com.vk.dto.newsfeed.entries.Html5Entry
import com.vk.extensions.dpToPx
import com.vk.extensions.findView
import com.vk.extensions.handle
import com.vk.extensions.setTintedImage
import com.vk.extensions.shouldIgnoreClick
import com.vk.imageloader.view.VKCircleImageView
import com.vk.newsfeed.PostsAnalytics
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.webapp.fragments.ReportFragment
import com.vtosters.lite.R
import com.vtosters.lite.ui.OverlayLinearLayout
import io.reactivex.functions.Consumer

class Html5HeaderHolder(parent: ViewGroup) : BaseNewsEntryHolder<Html5Entry>(R.layout.holder_player_header, parent), View.OnClickListener {
    private val avatarView: VKCircleImageView = itemView.findView(R.id.avatar_view) as VKCircleImageView
    private val headerLayout: OverlayLinearLayout = itemView.findView(R.id.header_layout) as OverlayLinearLayout
    private val titleView: TextView = itemView.findView(R.id.title_view) as TextView
    private val subtitleView: LinkedTextView = itemView.findView(R.id.subtitle_view) as LinkedTextView
    private val menuButton: ImageView = itemView.findView(R.id.menu_button) as ImageView
    /**
     * Reused on every bind and cleared first, so text from a previously bound entry never carries
     * over.
     */
    private val descriptionBuilder = SpannableStringBuilder()

    init {
        // menu icon drawable and its tint attribute
        menuButton.setTintedImage(2131232215, R.attr.icon_secondary)
        // Both views route to onClick, which tells them apart by view id.
        headerLayout.setOnClickListener(this)
        menuButton.setOnClickListener(this)
    }

    /**
     * A subtitle with a line break is shown in full, and the header wraps it with 8dp bottom
     * padding. Otherwise the subtitle is kept to one ellipsized line and the header is fixed at
     * 48dp. The 48dp start and 16dp end padding are the same in both cases.
     */
    private fun updateSubtitleLayout() {
        val params = headerLayout.layoutParams as ViewGroup.MarginLayoutParams
        val description = subtitleView.text
        if (description.contains("\n")) {
            subtitleView.isSingleLine = false
            subtitleView.ellipsize = null
            with (resources) {
                headerLayout.setPaddingRelative(dpToPx(48.0f), 0, dpToPx(16f), dpToPx(8f))
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        } else {
            subtitleView.isSingleLine = true
            subtitleView.ellipsize = TextUtils.TruncateAt.END
            with (resources) {
                headerLayout.setPaddingRelative(dpToPx(48.0f), 0, dpToPx(16f), 0)
                params.height = dpToPx(48.0f)
            }
        }
    }

    private fun sendNewsfeedEvent() {
        NewsfeedController.eventBus().fire(100, entry)
    }

    private fun hideAd() {
        val adId = item!!.adId
        // Success fires event 100 for the entry, and failures go to HideAdErrorHandler, which only
        // hands them to L.error.
        AdsintHideAd(adId, AdsintHideAd.ObjectType.ad).toObservable()
            .withProgress(parent!!.context)
            .subscribe(Consumer { sendNewsfeedEvent() }, HideAdErrorHandler)
    }

    private fun openAdAction() {
        val entry = item ?: return
        val adId = entry.adId
        // The click is recorded before the action runs, so it is tracked even if handling the
        // action throws.
        PostsAnalytics.trackAdClick(adId)
        val action = entry.action
        action.handle(parent!!.context)
    }

    private fun openReportFragment() {
        val adId = item!!.adId
        val builder = ReportFragment.Builder()
        builder.setType("ad")
        builder.setEntry(adId, item!!)
        builder.open(parent!!.context)
    }

    override fun bind(entry: Html5Entry) {
        avatarView.load(entry!!.icon.getImageByWidth(ICON_SIZE)?.url)
        titleView.text = entry.title
        descriptionBuilder.clear()
        descriptionBuilder.append(entry.description)
        // Example: description "Play now" and additional text "Free" give the subtitle "Play now
        // Free".
        if (entry.additionalText.notNullNotEmpty()) {
            descriptionBuilder.append(" ").append(entry.additionalText)
        }
        subtitleView.text = descriptionBuilder
        // Must run after the text is set, since the layout choice reads the subtitle's current
        // text.
        updateSubtitleLayout()
    }

    protected fun showMenu(v: View) {
        val builder = ActionsPopup.Builder(v, true)
        builder.addItem(R.string.hide_ad) { hideAd() }
        builder.addItem(R.string.write_report) { openReportFragment() }
        builder.show()
    }

    override fun onClick(v: View?) {
        if (shouldIgnoreClick()) return

        // Any click that is not on the menu button, which here means the header layout, opens the
        // ad's action.
        if (v != null && v.id == R.id.menu_button) {
            showMenu(v)
        } else {
            openAdAction()
        }
    }

    companion object {
        private val ICON_SIZE = Screen.dp(48)
    }
}
