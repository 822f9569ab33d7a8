/*
 * A base for full-screen video dialogs that animate in and out. The constructor inflates the
 * subclass layout, hooks the swipe layout's navigation callbacks to this dialog and saves the
 * activity's status bar colour. Showing the dialog registers it with the activity's navigation
 * delegate. Dismissing it unregisters it and puts the saved colour back on the status and
 * navigation bars. Subclasses hand their running animators in through the setters: these drive
 * isAnimating, and cancelAnimations tears them all down together.
 */
package com.vk.libvideo.dialogs

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Rect
import android.view.DisplayCutout
import android.view.View
import android.view.WindowManager
import android.view.animation.Interpolator
import base.helpers.graphics.interpolation.CubicBezierInterpolator
import com.vk.core.util.DisplayCutoutHelper
import com.vk.core.util.OsUtil
import com.vk.core.util.toActivity
import com.vk.libvideo.R
import com.vk.libvideo.ui.layout.AbstractSwipeLayout
import com.vk.media.player.video.MatrixProvider
import com.vk.navigation.Dismissed
import com.vk.navigation.NavigationDelegateProvider
import ru.vtosters.lite.utils.ThemesUtils

abstract class BaseAnimationDialog(
    activity: Activity, protected val callback: AnimationDialogCallback,
    themeResId: Int
) : Dialog(activity, themeResId), AbstractSwipeLayout.NavigationCallback,
    DialogInterface.OnShowListener, Dismissed {

    companion object {
        val DEFAULT_INTERPOLATOR: Interpolator = CubicBezierInterpolator(0.58, 0.77, 0.5, 1.0)
    }

    protected val visibleRect = Rect()
    protected val initialRect = Rect()
    private val originalStatusBarColor: Int
    val swipeLayout: AbstractSwipeLayout
    private var exitAnimator: ValueAnimator? = null
    private var entryAnimator: ValueAnimator? = null
    private var animator: Animator? = null
    private var cornerAnimator: ValueAnimator? = null

    protected abstract val layoutId: Int
    protected abstract val primaryMatrixProvider : MatrixProvider?
    protected abstract val secondaryMatrixProvider : MatrixProvider?
    private var interactive: Boolean = true

    /**
     * The delegate registration and the bar colours are reset even when the activity is finishing
     * and super.dismiss is skipped.
     */
    override fun dismiss() {
        val activity = context.toActivity()
        // A finishing activity is left to close the dialog itself
        if (activity != null && !activity.isFinishing) {
            super.dismiss()
        }
        (activity as? NavigationDelegateProvider)?.getNavigationDelegate()?.unregisterDismissed(this)

        val window = activity?.window
        if (window != null) {
            window.statusBarColor = originalStatusBarColor
            ThemesUtils.setNavbarColor(window, originalStatusBarColor)
        }
    }

    /**
     * cornerAnimator is not counted, so a corner animation running alone reports false.
     */
    protected val isAnimating
        get() = animator != null || exitAnimator != null || entryAnimator != null

    /**
     * layoutId is read while the base constructor runs, before any subclass property is
     * initialised, so its override must not depend on subclass state.
     */
    init {
        val view = View.inflate(activity, layoutId, null).apply {
            id = R.id.fragment_wrapper
            fitsSystemWindows = false
            setupWindowInsets(this)
        }
        swipeLayout = view.findViewById(R.id.swipe_layout)
        swipeLayout.setNavigationCallback(this)
        swipeLayout.setup()

        setContentView(view)
        setOnShowListener(this)
        setCanceledOnTouchOutside(false)

        // The colour is captured before the dialog changes anything, so dismiss can restore it.
        originalStatusBarColor = activity.window.statusBarColor
    }

    override fun show() {
        super.show()
        (context.toActivity() as? NavigationDelegateProvider)?.getNavigationDelegate()?.registerDismissed(this)
    }

    /**
     * Declared after the init block, so this null initialiser runs after setupWindowInsets; that
     * is harmless because only the listener writes it, once insets arrive.
     */
    private var displayCutout: DisplayCutout? = null
    private fun setupWindowInsets(view: View) {
        if (OsUtil.isAtLeastP()) {
            window?.attributes?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // Subclasses are told only when the cutout differs from the last one seen, so repeated
            // inset passes with the same cutout notify once. DisplayCutoutHelper is updated on
            // every pass, even with no cutout, and the insets are returned unconsumed.
            view.setOnApplyWindowInsetsListener { _, insets ->
                insets.displayCutout?.let { cutout ->
                    if (cutout != displayCutout) {
                        onSafeInsetsChanged(
                            Rect(
                                cutout.safeInsetLeft, cutout.safeInsetTop,
                                cutout.safeInsetRight, cutout.safeInsetBottom
                            )
                        )
                        displayCutout = cutout
                    }
                }
                DisplayCutoutHelper.update(insets.displayCutout)
                insets
            }
        }
    }

    fun setSwipeEnabled(enabled: Boolean) = Unit

    protected fun setAnimator(animator: Animator?) {
        this.animator = animator
    }

    protected fun setCornerAnimator(animator: ValueAnimator?) {
        this.cornerAnimator = animator
    }

    protected fun setEntryAnimator(entryAnimator: ValueAnimator?) {
        this.entryAnimator = entryAnimator
    }

    protected fun setExitAnimator(exitAnimator: ValueAnimator?) {
        this.exitAnimator = exitAnimator
    }

    protected fun getExitAnimator() = exitAnimator

    fun isInteractive() = interactive

    fun setInteractive(interactive: Boolean) {
        this.interactive = interactive
    }

    /**
     * Listeners are removed before cancel, so cancelling fires no subclass end or cancel
     * callbacks. Each reference is nulled so isAnimating turns false. A plain Animator has no
     * update listeners to remove.
     */
    protected fun cancelAnimations() {
        exitAnimator?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            exitAnimator = null
        }
        entryAnimator?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            entryAnimator = null
        }
        cornerAnimator?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            cornerAnimator = null
        }
        animator?.apply {
            removeAllListeners()
            cancel()
            animator = null
        }
    }

    protected abstract fun onSafeInsetsChanged(insets: Rect)

    protected abstract fun createContentView(): View
}
