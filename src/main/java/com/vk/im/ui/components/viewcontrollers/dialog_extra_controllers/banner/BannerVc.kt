/*
 * Hosts four banner components (pinned message, bar, business notify, audio player) and a
 * separator inside one inflated container. Each component gets its own child container, and every
 * child container starts hidden. The first show* call for a component creates its view, adds it to
 * its container and registers the shared layout listener. After that, the matching animator takes
 * over. onStart and onStop pass lifecycle calls to all four components. Any layout change in a
 * registered container recomputes a banner offset and reports it to the delegate, if one is set.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_extra_controllers.banner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.MainThread
import core.utils.extensions.math.MathExt
import com.vk.core.util.Screen
import com.vk.im.ui.R
import com.vk.im.ui.components.audio_msg_player.AudioMsgPlayerComponent
import com.vk.im.ui.components.dialog_bar.DialogBarComponent
import com.vk.im.ui.components.dialog_business_notify.DialogBusinessNotifyComponent
import com.vk.im.ui.components.dialog_pinned_msg.DialogPinnedMsgComponent
import com.vk.im.ui.utils.animators.AlphaViewAnimator
import com.vk.im.ui.utils.animators.TranslateFromTopViewAnimator

@MainThread
class BannerVc(
    private val pinnedMsgComponent: DialogPinnedMsgComponent,
    private val barComponent: DialogBarComponent,
    private val businessNotifyComponent: DialogBusinessNotifyComponent,
    private val audioPlayerComponent: AudioMsgPlayerComponent,
    inflater: LayoutInflater,
    root: ViewGroup?,
    stub: ViewStub?,
    savedInstanceState: Bundle?
) {

    private val container: ViewGroup
    private val pinnedContainerView: ViewGroup
    private val barContainerView: ViewGroup
    private val businessNotifyContainerView: ViewGroup
    private val playerContainerView: ViewGroup
    private val separatorView: View

    private val layoutChangeListener = LayoutChangeListener()

    private var delegate: BannerControllerDelegate? = null

    init {
        // With a stub, inflate() swaps the stub for the container in the stub's parent. Without
        // one, the layout is inflated unattached (attachToRoot false), with root only supplying
        // layout params.
        container = if (stub == null) {
            inflater.inflate(R.layout.vkim_banner_container, root, false) as ViewGroup
        } else {
            stub.layoutInflater = inflater
            stub.layoutResource = R.layout.vkim_banner_container
            stub.inflate() as ViewGroup
        }

        // These lookups expect the layout to define each id; a missing id leaves a null in a
        // non-null field.
        pinnedContainerView = container.findViewById(R.id.pinned_msg_container)
        barContainerView = container.findViewById(R.id.bar_container)
        businessNotifyContainerView = container.findViewById(R.id.business_notify_container)
        playerContainerView = container.findViewById(R.id.player_container)
        separatorView = container.findViewById(R.id.separator)

        // Everything starts GONE, so nothing shows until a show* or set*Visible call reaches the
        // animators.
        pinnedContainerView.visibility = View.GONE
        barContainerView.visibility = View.GONE
        businessNotifyContainerView.visibility = View.GONE
        playerContainerView.visibility = View.GONE
        separatorView.visibility = View.GONE
    }

    /**
     * The lazy delegates build each animator on first access, which can only happen after init has
     * assigned the container views.
     */
    private val pinnedAnimator by lazy { TranslateFromTopViewAnimator(pinnedContainerView) }
    private val barAnimator by lazy { TranslateFromTopViewAnimator(barContainerView) }
    private val businessNotifyAnimator by lazy { TranslateFromTopViewAnimator(businessNotifyContainerView) }
    private val playerAnimator by lazy { TranslateFromTopViewAnimator(playerContainerView) }
    private val separatorAnimator by lazy { AlphaViewAnimator(separatorView) }

    /**
     * Only components whose view currently exists are touched. Each one's animator is reset with
     * setHidden(false), the component's view is destroyed and the container's children are
     * removed.
     */
    fun clearViews() {
        if (pinnedMsgComponent.isViewCreated) {
            pinnedAnimator.setHidden(false)
            pinnedMsgComponent.destroyView()
            pinnedContainerView.removeAllViews()
        }
        if (barComponent.isViewCreated) {
            barAnimator.setHidden(false)
            barComponent.destroyView()
            barContainerView.removeAllViews()
        }
        if (businessNotifyComponent.isViewCreated) {
            businessNotifyAnimator.setHidden(false)
            businessNotifyComponent.destroyView()
            businessNotifyContainerView.removeAllViews()
        }
        if (audioPlayerComponent.isViewCreated) {
            playerAnimator.setHidden(false)
            audioPlayerComponent.destroyView()
            playerContainerView.removeAllViews()
        }
    }

    /**
     * A null delegate silences offset reports, because updateBannerOffset calls it through a safe
     * call.
     */
    fun setDelegate(d: BannerControllerDelegate?) {
        delegate = d
    }

    /**
     * Does nothing until showBar has created the bar view, so a call made before that is lost.
     */
    fun setBarVisible(visible: Boolean) {
        if (barComponent.isViewCreated) {
            barAnimator.setHidden(visible)
        }
    }

    /**
     * Starts the four components in a fixed order; the separator has no component and no
     * lifecycle.
     */
    fun onStart() {
        pinnedMsgComponent.start()
        barComponent.start()
        businessNotifyComponent.start()
        audioPlayerComponent.start()
    }

    fun setBusinessNotifyVisible(visible: Boolean) {
        if (businessNotifyComponent.isViewCreated) {
            businessNotifyAnimator.setHidden(visible)
        }
    }

    fun onStop() {
        pinnedMsgComponent.stop()
        barComponent.stop()
        businessNotifyComponent.stop()
        audioPlayerComponent.stop()
    }

    fun setPinnedVisible(visible: Boolean) {
        if (pinnedMsgComponent.isViewCreated) {
            pinnedAnimator.setHidden(visible)
        }
    }

    fun setPlayerVisible(visible: Boolean) {
        if (audioPlayerComponent.isViewCreated) {
            playerAnimator.setHidden(visible)
        }
    }

    /**
     * Unlike the component setters, this has no created-view check, because the separator comes
     * from the inflated layout.
     */
    fun setSeparatorVisible(visible: Boolean) {
        separatorAnimator.setHidden(visible)
    }

    /**
     * On the first call, the listener is registered before addView, so the layout pass caused by
     * adding the view already triggers an offset update. Later calls only pass visible to the
     * animator.
     */
    fun showBar(visible: Boolean) {
        if (!barComponent.isViewCreated) {
            val view = barComponent.createView(barContainerView, null)
            barContainerView.addOnLayoutChangeListener(layoutChangeListener)
            barContainerView.addView(view)
            barAnimator.setHidden(false)
        }
        barAnimator.setShown(visible)
    }

    fun showBusinessNotify(visible: Boolean) {
        if (!businessNotifyComponent.isViewCreated) {
            val view = businessNotifyComponent.createView(businessNotifyContainerView, null)
            businessNotifyContainerView.addOnLayoutChangeListener(layoutChangeListener)
            businessNotifyContainerView.addView(view)
            businessNotifyAnimator.setHidden(false)
        }
        businessNotifyAnimator.setShown(visible)
    }

    fun showPinned(visible: Boolean) {
        if (!pinnedMsgComponent.isViewCreated) {
            val view = pinnedMsgComponent.createView(pinnedContainerView, null)
            pinnedContainerView.addOnLayoutChangeListener(layoutChangeListener)
            pinnedContainerView.addView(view)
            pinnedAnimator.setHidden(false)
        }
        pinnedAnimator.setShown(visible)
    }

    fun showPlayer(visible: Boolean) {
        if (!audioPlayerComponent.isViewCreated) {
            val view = audioPlayerComponent.createView(playerContainerView, null)
            playerContainerView.addOnLayoutChangeListener(layoutChangeListener)
            playerContainerView.addView(view)
            playerAnimator.setHidden(false)
        }
        playerAnimator.setShown(visible)
    }

    fun showSeparator(visible: Boolean) {
        separatorAnimator.setShown(visible)
    }

    /**
     * Only containers whose animator reports isAnimating count. Each counts as its measured height
     * minus its bottom padding, clamped at 0. For example, pinned animating with height 120 and
     * padding 8 gives 112, and bar animating with height 60 and padding 0 gives 60. The others
     * give 0, so the maximum is 112. The result is always that maximum plus Screen.dp(4), which is
     * just Screen.dp(4) when nothing animates.
     */
    private fun updateBannerOffset() {
        val pinnedOffset = if (pinnedAnimator.isAnimating()) {
            // The clamp covers containers that are not yet measured, where a height of 0 with
            // padding 8 would otherwise yield -8.
            Math.max(0, pinnedContainerView.measuredHeight - pinnedContainerView.paddingBottom)
        } else {
            0
        }
        val barOffset = if (barAnimator.isAnimating()) {
            Math.max(0, barContainerView.measuredHeight - barContainerView.paddingBottom)
        } else {
            0
        }
        val businessNotifyOffset = if (businessNotifyAnimator.isAnimating()) {
            Math.max(0, businessNotifyContainerView.measuredHeight - businessNotifyContainerView.paddingBottom)
        } else {
            0
        }
        val playerOffset = if (playerAnimator.isAnimating()) {
            Math.max(0, playerContainerView.measuredHeight - playerContainerView.paddingBottom)
        } else {
            0
        }

        val offset = MathExt.max(pinnedOffset, barOffset, businessNotifyOffset, playerOffset)
        val bannerOffset = offset + Screen.dp(4)

        delegate?.onBannerOffsetChanged(bannerOffset)
    }

    /**
     * An inner class so it can call updateBannerOffset. One instance serves all four containers
     * and ignores which view changed and its coordinates.
     */
    private inner class LayoutChangeListener : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            updateBannerOffset()
        }
    }

}
