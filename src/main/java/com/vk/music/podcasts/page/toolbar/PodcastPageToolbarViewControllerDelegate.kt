/*
 * Drives the podcast page header: title, category, cover, a blurred background copy of the cover,
 * an owners strip, and the subscribe and notifications toggle buttons. bindPodcastInfo fills every
 * view from a PodcastInfo and reads button states from the optional contract. The two toggles call
 * into the contract with a success callback and an error callback, then update the buttons and the
 * owners area. applyTheme reapplies colours and drawables that depend on the theme.
 */
package com.vk.music.podcasts.page.toolbar

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.vk.api.base.ApiUtils
import com.vk.core.dialogs.snackbar.VkSnackbar
import com.vk.core.extensions.NumberExt
import com.vk.core.extensions.setDrawableStart
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.core.util.getAttrColor as getColorAttr
import com.vk.core.view.PhotoStripView
import com.vk.dto.podcast.PodcastInfo
import com.vk.extensions.findView
import com.vk.extensions.onClick
import com.vk.extensions.setVisible
import com.vk.imageloader.o.MusicPlaylistHeaderBlurTransform
import com.vk.music.podcasts.page.PodcastScreenContract
import com.vk.music.view.ThumbsImageView
import kotlin.math.min

class PodcastPageToolbarViewControllerDelegate(
    private val rootView: View,
    private val contract: PodcastScreenContract?,
    private val hasElevation: Boolean
) : PodcastPageToolbarViewController() {

    private val titleView = rootView.findViewById<TextView>(R.id.title)
    private val categoryView = rootView.findViewById<TextView>(R.id.category)
    private val buttonsContainer = rootView.findViewById<ViewGroup>(R.id.buttons_container)
    private val subscribeButton = rootView.findViewById<CheckedTextView>(R.id.subscribe)
    private val notificationsButton = rootView.findViewById<CheckedTextView>(R.id.notifications)
    private val ownersContainer = rootView.findView(R.id.owners_container) as ViewGroup
    private val descriptionView = ownersContainer.findView(R.id.description) as TextView
    private val ownersStrip = ownersContainer.findView(R.id.owners) as PhotoStripView
    private val separator = rootView.findViewById<View>(R.id.separator)
    private val thumbView = rootView.findView(R.id.thumb) as ThumbsImageView
    /**
     * Nullable because the layout may not contain this view, so every use goes through a safe
     * call.
     */
    private val backgroundThumbView = rootView.findView(R.id.background_thumb) as ThumbsImageView?
    private val blurTransform = MusicPlaylistHeaderBlurTransform(75, backgroundColor, placeholderColor)
    /**
     * Attached to the buttons container only after a subscription result, so that button changes
     * animate then but not during binding.
     */
    private val layoutTransition = LayoutTransition()

    init {
        subscribeButton.onClick { toggleSubscription() }
        notificationsButton.onClick { toggleNotifications() }

        // Pixel values here come from NumberExt.dp, so sizes scale with screen density.
        ownersStrip.setPadding(NumberExt.dp(2))

        ownersStrip.setOverlapOffset(0.75f)

        thumbView.setCornerRadii(NumberExt.dp(8), NumberExt.dp(8), NumberExt.dp(8), NumberExt.dp(8))
        thumbView.setOutlineProvider(NumberExt.dp(8))
        (thumbView.hierarchy as GenericDraweeHierarchy).fadeDuration = 150

        backgroundThumbView?.apply {
            setPostProcessorForSingle(blurTransform)
            setEmptyColor(placeholderColor)
            setBackground(backgroundColor)
            (backgroundThumbView.hierarchy as GenericDraweeHierarchy).fadeDuration = 0
            // Ties the background image to the main thumb view, which gets the same cover in
            // bindPodcastInfo.
            setDependsOn(thumbView)
        }
    }

    /**
     * Turns any failure from the contract callbacks into the text shown in a toast.
     */
    private fun resolveErrorMessage(e: Throwable) = ApiUtils.getErrorMessage(AppContextHolder.context, e)

    /**
     * A getter, not a stored value, so each read picks up the current theme's attribute;
     * applyTheme depends on this.
     */
    private val backgroundColor: Int
        @ColorInt get() = rootView.context.getColorAttr(R.attr.field_background)

    private val placeholderColor: Int
        @ColorInt get() = rootView.context.getColorAttr(R.attr.placeholder_icon_foreground_primary)

    private fun updateNotificationsButton() {
        // The checked state is set even when the button ends up hidden.
        notificationsButton.isChecked = isNotificationsEnabled(contract)

        // Shown when a subscribed podcast offers notifications, or when they are already on
        val isVisible = (isSubscribed(contract) && isNotificationsAvailable(contract))
                || isNotificationsEnabled(contract)

        notificationsButton.setVisible(isVisible)
    }

    private fun getString(@StringRes stringRes: Int): String {
        return rootView.resources.getString(stringRes)
    }

    /**
     * Reads contract.isPlaying and falls back to false when there is no contract; the two helpers
     * below follow the same pattern.
     */
    private fun isSubscribed(contract: PodcastScreenContract?): Boolean {
        return contract?.isPlaying ?: false
    }

    private fun isNotificationsEnabled(contract: PodcastScreenContract?): Boolean {
        return contract?.isEmpty ?: false
    }

    private fun isNotificationsAvailable(contract: PodcastScreenContract?): Boolean {
        return contract?.isRefreshing ?: false
    }

    private fun updateDescriptionAndOwners(podcastInfo: PodcastInfo) {
        // A null or empty description hides the whole owners container, including the strip.
        val hasDescription = podcastInfo.description?.isNotEmpty() == true

        if (hasDescription) {
            descriptionView.text = podcastInfo.description

            val owners = podcastInfo.owners
            if (owners != null && owners.isNotEmpty()) {
                // At most three avatars are shown. For example, five owners give 3 slots and two
                // owners give 2.
                val ownersToDisplay = min(owners.size, 3)

                ownersStrip.setCount(ownersToDisplay)

                for (i in 0 until ownersToDisplay) {
                    // Requests avatar images sized to 32dp.
                    val photo = owners[i].getImageUrl(NumberExt.dp(32))
                    ownersStrip.load(i, photo)
                }
                ownersStrip.setVisible(true)
            } else {
                ownersStrip.setVisible(false)
            }

            // The container is shown only while isSubscribed is false, matching what
            // toggleSubscription does after a change.
            ownersContainer.setVisible(!isSubscribed(contract))
        } else {
            ownersContainer.setVisible(false)
        }
    }

    private fun hasSubtitle(podcastInfo: PodcastInfo): Boolean {
        return podcastInfo.subtitle?.isNotEmpty() == true
    }

    private fun updateSubscribeButtonText(checkedTextView: CheckedTextView) {
        checkedTextView.text = if (checkedTextView.isChecked) {
            getString(R.string.podcasts_unsubscribe)
        } else {
            getString(R.string.podcasts_subscribe)
        }
    }

    private fun toggleNotifications() {
        // Disabled until one of the two callbacks runs, so repeated taps cannot start overlapping
        // requests.
        notificationsButton.isEnabled = false

        // The first lambda gets the new notification state, which drives both the check mark and
        // the snackbar text; the second lambda handles failure.
        contract?.loadNextPage({ hasNotifications ->
            notificationsButton.isEnabled = true
            notificationsButton.isChecked = hasNotifications

            val message = if (hasNotifications) {
                R.string.podcasts_notifications_on
            } else {
                R.string.podcasts_notification_off
            }

            VkSnackbar.Builder(rootView.context).apply {
                setText(message)
                show()
            }

        }, {
            notificationsButton.isEnabled = true
            ToastUtils.showToast(resolveErrorMessage(it))
        })
    }

    private fun toggleSubscription() {
        // The button is disabled only when isSubscribed is false; otherwise it stays clickable
        // while the request runs.
        if (isSubscribed(contract).not()) {
            subscribeButton.isEnabled = false
        }

        // On success the button state comes from the callback value, not from the contract. The
        // notifications button is then re-evaluated, because its visibility depends on
        // isSubscribed.
        contract?.loadTracks({ hasSubscribed: Boolean ->
            subscribeButton.isEnabled = true
            subscribeButton.isChecked = hasSubscribed
            updateSubscribeButtonText(subscribeButton)

            buttonsContainer.layoutTransition = layoutTransition

            updateNotificationsButton()

            if (hasSubscribed) {
                ownersContainer.setVisible(false)
            } else {
                // Reuses the description text set during binding to decide whether the owners area
                // comes back.
                ownersContainer.setVisible(!descriptionView.text.isNullOrEmpty())
            }
        }, {
            subscribeButton.isEnabled = true
            ToastUtils.showToast(resolveErrorMessage(it))
        })
    }

    override fun bindPodcastInfo(podcastInfo: PodcastInfo) {
        titleView.text = podcastInfo.title
        categoryView.text = podcastInfo.category
        categoryView.setVisible(podcastInfo.category?.isNotEmpty() == true)

        // Cleared so that visibility changes made while binding appear at once instead of
        // animating.
        buttonsContainer.layoutTransition = null

        subscribeButton.isEnabled = true
        subscribeButton.isChecked = isSubscribed(contract)
        updateSubscribeButtonText(subscribeButton)

        updateNotificationsButton()

        backgroundThumbView?.setThumb(podcastInfo.cover)

        thumbView.contentDescription = getString(R.string.cover)
        thumbView.setThumb(podcastInfo.cover)

        // Elevation is 5dp when hasElevation is set and 0 otherwise.
        thumbView.elevation = if (hasElevation) NumberExt.dp(5f) else 0f

        updateDescriptionAndOwners(podcastInfo)

        // The separator is shown only when the subtitle is non-null and not empty.
        separator.setVisible(hasSubtitle(podcastInfo))
    }

    override fun applyTheme() {
        backgroundThumbView?.apply {
            setEmptyColor(placeholderColor)
            setBackground(backgroundColor)
        }

        // The blur transform was built with the colours current at construction, so it needs the
        // new values here.
        blurTransform.setBackgroundColor(backgroundColor)
        blurTransform.setTintColor(placeholderColor)

        subscribeButton.background = VKThemeHelper.getDrawable(R.drawable.vk_outline_button_background)

        subscribeButton.setTextColor(
            ContextCompat.getColorStateList(VKThemeHelper.themedContext(), R.color.vk_podcasts_button_text_color)
        )
        subscribeButton.setDrawableStart(
            VKThemeHelper.getDrawable(R.drawable.ic_add_16)
        )

        notificationsButton.setDrawableStart(
            VKThemeHelper.getDrawable(R.drawable.ic_podcasts_notifications_16)
        )
    }
}
