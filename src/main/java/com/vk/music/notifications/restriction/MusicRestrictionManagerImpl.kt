/*
 * Shows music playback restriction popups in the current activity and opens the subscription
 * purchase sheet. Popups come from three sources: a server response fetched per track, fixed
 * launch and device texts built from string resources, and a title-only fallback when that fetch
 * fails. Purchase flows are posted through a main-thread handler with a short delay, and the
 * posted runnable wires statistics listeners into a composite of a phone bottom-sheet controller
 * and a tablet manager. A successful purchase ends in the bought popup, and device restrictions
 * raised while the app is in background are stored and shown on a later call with a null name.
 */
package com.vk.music.notifications.restriction

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vk.api.audio.AudioGetRestrictionPopup
import com.vk.common.AppStateTracker
import com.vk.common.links.LinkProcessor
import com.vk.core.dialogs.bottomsheet.modal.CustomisableModalBottomSheet
import com.vk.core.dialogs.bottomsheet.modern.impl.CustomisableBottomSheetDialog
import com.vk.dto.common.data.Subscription
import com.vk.dto.music.MusicDynamicRestriction
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.logger.MusicLogger
import com.vk.music.notifications.MusicBuyMusicSubscriptionController
import com.vk.music.notifications.MusicBuySubscriptionCompositeManager
import com.vk.music.notifications.MusicBuySubscriptionTabletManager
import com.vk.music.notifications.inapp.InAppNotificationManager
import com.vk.music.notifications.restriction.popup.MusicDynamicPopupButton
import com.vk.music.notifications.restriction.popup.MusicDynamicRestrictionPopup
import com.vk.music.notifications.restriction.popup.MusicSubscriptionsWasBoughtPopup
import com.vk.music.restriction.MusicRestrictionManager
import com.vk.music.stats.MusicStatsTracker
import com.vk.music.subscription.MusicBuySubscriptionPageViewFactory
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vtosters.lite.R
import com.vtosters.lite.VKActivity
import com.vtosters.lite.data.PurchasesManager
import com.vtosters.lite.fragments.money.music.BuyMusicSubscriptionHelper
import io.reactivex.disposables.Disposable

/**
 * Every statistics event of the purchase flow goes through the injected tracker, tagged with the
 * source name passed to showSourceRestriction.
 */
class MusicRestrictionManagerImpl(
    private val statsTracker: MusicStatsTracker
) : MusicRestrictionManager {

    /**
     * Bound to the main looper, so runnables posted by showSourceRestriction run on the UI thread
     * whatever thread calls it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Holds only the most recent name given while in background; a second background call
     * overwrites the first.
     */
    private var pendingDeviceName: String? = null
    private var restrictionActive = false
    private var restrictionDisposable: Disposable? = null

    override fun hasRestriction(): Boolean {
        return restrictionActive
    }

    /**
     * Builds a one-button popup entirely from the restriction's server fields; the dismiss
     * listener, possibly null, is handed through to the notification manager.
     */
    override fun showRestrictionPopup(
        restriction: MusicDynamicRestriction,
        listener: DialogInterface.OnDismissListener?
    ) {
        MusicLogger.d(restriction)

        val primary = MusicDynamicPopupButton(
            restriction.buttonText,
            restriction.buttonLink
        )
        val popup = MusicDynamicRestrictionPopup.createWithImage(
            restriction.image,
            restriction.title,
            restriction.text,
            primary
        )
        InAppNotificationManager.showInCurrentActivity(popup, listener)
    }

    override fun showTrackRestriction(track: MusicTrack) {
        // Unrestricted tracks produce no request and no popup.
        if (!track.isRestricted) {
            return
        }
        MusicLogger.d()

        val restrictionRequest = AudioGetRestrictionPopup(
            track.id,
            track.ownerId
        )

        // On success the server-built restriction is shown; on any error the default popup is
        // shown instead and the error is logged.
        restrictionRequest.toUiObservable()
            .subscribe({
                restrictionDisposable = null
                showRestrictionPopup(it, null)
            }, {
                restrictionDisposable = null
                showDefaultRestriction()
                MusicLogger.e(it)
            })
    }

    override fun showLaunchRestriction(launchContext: MusicPlaybackLaunchContext?) {
        // A null launch context is replaced by NONE so the purchase flow always receives a value.
        val refer = launchContext ?: MusicPlaybackLaunchContext.NONE
        // Without a current activity no strings can be resolved, so nothing is shown.
        val activity = AppStateTracker.currentActivity() ?: return

        // The flag picks between a two-button popup with a link button and the legacy one-button
        // popup; in both, the primary button opens the purchase flow with source "background".
        if (FeatureManager.isEnabled(Features.Type.FEATURE_MUSIC_SUBS_PUSH)) {
            val primaryButton = MusicDynamicPopupButton(
                activity.getString(R.string.music_restriction_button_try),
                onPrimaryClicked = { showSourceRestriction("background", refer) }
            )
            // Clicking records a link click before opening the subscription link.
            val secondaryButton = MusicDynamicPopupButton(
                activity.getString(R.string.music_dynamic_restriction_extra),
                onPrimaryClicked = {
                    statsTracker.trackRestrictionLinkClick()

                    LinkProcessor.openLink(
                        activity,
                        "https://links.example/music-subscription"
                    )
                }
            )

            val popup = MusicDynamicRestrictionPopup.create(
                R.drawable.music_dynamic_stop,
                activity.getString(R.string.music_new_pause_alert_title),
                activity.getString(R.string.music_dynamic_restriction_info),
                primaryButton,
                secondaryButton
            )

            InAppNotificationManager.showDialog(activity, popup)
        } else {
            val primaryButton = MusicDynamicPopupButton(
                activity.getString(R.string.music_dynamic_restriction_button),
                onPrimaryClicked = { showSourceRestriction("background", refer) }
            )

            val popup = MusicDynamicRestrictionPopup.create(
                R.drawable.music_dynamic_stop,
                activity.getString(R.string.music_pause_alert_title),
                activity.getString(R.string.music_dynamic_restriction_info_legacy),
                primaryButton
            )
            InAppNotificationManager.showDialog(activity, popup)
        }
    }

    override fun showDeviceRestriction(deviceName: String?) {
        // A null name is the signal to show a name stored while in background.
        if (deviceName == null) {
            showPendingDeviceRestriction()
            return
        }
        // Postponed until the next call without a device name
        if (AppStateTracker.isInBackground()) {
            pendingDeviceName = deviceName
            return
        }
        val activity = AppStateTracker.currentActivity() ?: return
        MusicLogger.d("deviceName=", deviceName)

        // This button's click runs no action of its own.
        val primaryButton = MusicDynamicPopupButton(
            activity.getString(R.string.music_device_restriction_button),
            onPrimaryClicked = {}
        )

        // The device name is formatted into the info text, and the image uses the destructive tint
        // attribute.
        val popup = MusicDynamicRestrictionPopup.create(
            R.drawable.music_dynamic_stop,
            activity.getString(R.string.music_device_restriction_alert_title),
            activity.getString(R.string.music_device_restriction_info, deviceName),
            primaryButton,
            imageBackgroundTint = R.attr.destructive_icon
        )
        InAppNotificationManager.showDialog(activity, popup)
    }

    override fun showSourceRestriction(sourceName: String, music: MusicPlaybackLaunchContext) {
        // Each call posts its own runnable with a 150 ms delay and earlier posts are not
        // cancelled; the activity is looked up only when the runnable runs, not at posting time.
        val runnable = BuySubscriptionRunnable(sourceName, music)
        handler.postDelayed(runnable, 150L)
    }

    override fun dismissRestriction() {
        MusicLogger.d()

        // Shown after a successful purchase through SubscriptionPurchaseCallback.
        val popup = MusicSubscriptionsWasBoughtPopup()
        InAppNotificationManager.showInCurrentActivity(popup)
    }

    /**
     * Fallback for a failed restriction fetch: only the stop image and the default title are
     * passed to the popup.
     */
    fun showDefaultRestriction() {
        MusicLogger.d()

        val activity = AppStateTracker.currentActivity() ?: return
        MusicLogger.d()

        val popup = MusicDynamicRestrictionPopup.create(
            R.drawable.music_dynamic_stop,
            activity.getString(R.string.music_restriction_default_title)
        )
        InAppNotificationManager.showInCurrentActivity(popup)
    }

    private fun showPendingDeviceRestriction() {
        // Reads the stored name, gives it one attempt through showDeviceRestriction, then clears
        // it. Example: a background call with "TV" stores it; a later call with null tries the
        // "TV" popup, and a further null call finds nothing stored.
        val deviceName = pendingDeviceName
        if (deviceName != null) {
            showDeviceRestriction(deviceName)
        }
        pendingDeviceName = null
    }

    /**
     * Keeps the source and launch context so every nested listener tags its statistics with the
     * same source.
     */
    private inner class BuySubscriptionRunnable(
        private val source: String,
        private val context: MusicPlaybackLaunchContext
    ) : Runnable {

        override fun run() {
            // The purchase page needs a VKActivity; any other current activity, or none, ends the
            // run without showing anything.
            val activity = AppStateTracker.currentActivity() ?: return
            MusicLogger.d()

            val vkActivity = activity as? VKActivity ?: return
            val factory = MusicBuySubscriptionPageViewFactory(source)

            // Recorded before the managers are built and the page is shown.
            statsTracker.trackBuySubscriptionShown(source, context)

            val onDismiss: () -> Unit = {}
            val subscriptionChosenListener = SubscriptionChosenHandler(vkActivity)
            val continueFreeClickListener = ContinueFreeClickListener()

            // Both managers share the factory, dismiss callback, purchase handler and
            // continue-free listener; close, page and swipe tracking are given only to the phone
            // controller.
            val manager = MusicBuySubscriptionCompositeManager(
                MusicBuyMusicSubscriptionController(
                    activity = vkActivity,
                    pageViewFactory = factory,
                    onDismissCallback = onDismiss,
                    onPaidClick = subscriptionChosenListener,
                    primaryClickListener = continueFreeClickListener,
                    secondaryClickListener = CloseClickListener(),
                    pageChangeListener = PageSelectedListener(),
                    builder = CustomisableModalBottomSheet.Builder().setStateListener(SwipeCloseCallback())
                ),
                MusicBuySubscriptionTabletManager(
                    factory,
                    onDismiss,
                    subscriptionChosenListener,
                    continueFreeClickListener
                )
            )
            manager.showPage(vkActivity)
        }

        /**
         * Implements the function type expected for paid clicks; each pick records a "buy" action
         * and starts the purchase with a callback that reports the result.
         */
        private inner class SubscriptionChosenHandler(
            private val activity: VKActivity
        ) : (Subscription) -> Unit {

            override fun invoke(subscription: Subscription) {
                statsTracker.trackBuySubscriptionAction(source, "buy")

                BuyMusicSubscriptionHelper().buy(
                    activity,
                    subscription,
                    SubscriptionPurchaseCallback()
                )
            }

            private inner class SubscriptionPurchaseCallback :
                PurchasesManager.PurchaseListener<Subscription> {
                /**
                 * An unknown result is only tracked; no popup follows.
                 */
                override fun onResultUnknown(subscription: Subscription) {
                    statsTracker.trackPurchaseResult(source, "unknown")
                }

                /**
                 * Only success shows the bought popup, through dismissRestriction.
                 */
                override fun onSuccess(subscription: Subscription) {
                    statsTracker.trackPurchaseResult(source, "success")
                    dismissRestriction()
                }
            }
        }

        /**
         * Only records the continue-free action under this runnable's source.
         */
        private inner class ContinueFreeClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                statsTracker.trackBuySubscriptionAction(source, "continue_free")
            }
        }

        /**
         * Only records the close action under this runnable's source.
         */
        private inner class CloseClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                statsTracker.trackBuySubscriptionAction(source, "close")
            }
        }

        private inner class PageSelectedListener : ViewPager.OnPageChangeListener {
            /**
             * Never reset, so the second-page event fires at most once per listener. Example:
             * selecting pages 1, 0, 1 gives one event, on the first move to 1.
             */
            private var firstPageSelection = true

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                if (firstPageSelection && position == 1) {
                    firstPageSelection = false
                    statsTracker.trackSecondPageSelected(source)
                }
            }
        }

        /**
         * Only the hidden state counts as a swipe close; other state changes record nothing.
         */
        private inner class SwipeCloseCallback : CustomisableModalBottomSheet.StateListener {
            override fun onStateChanged(bottomSheet: CustomisableBottomSheetDialog, sheetView: View, newState: Int) {
                // 5: the sheet was hidden
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    statsTracker.trackBuySubscriptionAction(source, "swipe_close")
                }
            }
        }
    }
}
