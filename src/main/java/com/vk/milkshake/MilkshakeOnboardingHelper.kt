/*
 * Runs a step-by-step onboarding that points out parts of the screen one at a time, either in a
 * bottom sheet or in a highlight tooltip. The steps form two chains through each step's next
 * field: WELCOME, NOTIFICATIONS, FOR_YOU, and EXPLORE, SIDEBAR. A public entry point checks
 * availability, picks the first unshown step with resolveNextStep and calls showStep. showStep
 * binds a freshly inflated view holder and hands it to the per-step tryToShow method. Each shown
 * step sets one bit in the mask persisted through MilkshakeHelper, and closing a step's window
 * runs a callback that shows the next step or calls onOnboardingEnd.
 */
package com.vk.milkshake

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.drawable.SectionBackground
import com.vk.core.tips.TipTextWindow
import com.vk.core.tips.WindowBackground
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.getColorCompat
import com.vk.core.view.VKTabLayout
import com.vk.extensions.hide
import com.vk.extensions.isVisible
import com.vk.extensions.locationRect
import com.vk.extensions.onClick
import com.vk.extensions.show
import com.vk.imageloader.view.VKImageView
import kotlin.math.abs
import kotlin.math.hypot

internal object MilkshakeOnboardingHelper {

    /**
     * Set to true when a tooltip or the welcome sheet opens, and cleared by that window's close or
     * dismiss callback. While it is true, canShowOnboarding refuses new onboarding. It is kept in
     * memory only and is not part of the persisted mask.
     */
    private var tooltipShown = false

    /**
     * Subtracted from half the highlighted view's width in calculateHighlightRect, so the base
     * circle is drawn inside the view's bounds.
     */
    private val highlightInset = Screen.dp(6)
    private val topPadding = Screen.dp(10)
    /**
     * Used for the left and right padding of the welcome sheet, and also as the corner radius of
     * the FOR_YOU round-rect highlight.
     */
    private val horizontalPadding = Screen.dp(12)
    private val bottomPadding = Screen.dp(18)
    /**
     * OR of every step's bit: 1 | 2 | 4 | 8 | 16 = 31. markStepShown compares the stored mask
     * against it to decide when onboarding is complete.
     */
    private val allStepsMask = OnboardingStep.values().fold(0) { acc, it -> acc or it.mask }
    /**
     * A listener that does nothing, passed as outRectListener to every tooltip window.
     */
    private val emptyClickListener = View.OnClickListener { }

    /**
     * Each step owns one distinct bit, and next names the step that follows it in its chain, with
     * null ending the chain. Enum entries are created in declaration order, so each entry is
     * declared below the step it names as next.
     */
    private enum class OnboardingStep(val mask: Int, val next: OnboardingStep?) {
        FOR_YOU(mask = 1 shl 4, next = null),
        NOTIFICATIONS(mask = 1 shl 3, next = FOR_YOU),
        WELCOME(mask = 1 shl 2, next = NOTIFICATIONS),
        SIDEBAR(mask = 1 shl 1, next = null),
        EXPLORE(mask = 1 shl 0, next = SIDEBAR),
    }

    /**
     * Views of one inflated onboarding layout. A new holder is created for every step shown, and
     * its rootView becomes the content of the sheet or the tooltip.
     */
    private class OnboardingViewHolder(
        val rootView: View,
        val imageView: ImageView,
        val bannerView: VKImageView,
        val titleView: TextView,
        val descriptionView: TextView,
        val buttonView: TextView,
    )

    /**
     * All three conditions must hold: no onboarding window is currently open, the feature is
     * enabled, and onboarding is offered.
     */
    private fun canShowOnboarding(): Boolean {
        return !tooltipShown && MilkshakeHelper.isEnabled() && MilkshakeHelper.isOnboardingAvailable()
    }

    /**
     * Tests a single bit. For example, mask 5 (binary 00101) contains EXPLORE (1) and WELCOME (4),
     * but not SIDEBAR (2).
     */
    private fun isStepInMask(mask: Int, step: OnboardingStep): Boolean {
        return (mask and step.mask) == step.mask
    }

    /**
     * ORs the step's bit into the stored mask and writes it back. Completion is flagged once all
     * five bits are set. For example, a stored 15 plus FOR_YOU (16) gives 31, which equals
     * allStepsMask.
     */
    private fun markStepShown(step: OnboardingStep): Int {
        val mask = MilkshakeHelper.onboardingMask() or step.mask
        MilkshakeHelper.setOnboardingMask(mask)

        if ((mask and allStepsMask) == allStepsMask) {
            MilkshakeHelper.setOnboardingCompleted(true)
        }

        return mask
    }

    /**
     * Climbs the parent chain until a parent is not a View, whether null or a non-View parent, and
     * returns the topmost View reached.
     */
    private fun findRootView(view: View): View {
        var rootView = view

        while (true) {
            val parent = rootView.parent
            rootView = parent as? View ?: return rootView
        }
    }

    /**
     * Centers the circle on mainView with radius equal to half its width minus highlightInset; the
     * view's height is not used. If a visible nextMainView exists, the radius grows to reach its
     * top-right corner, so that view falls inside the circle. Example: a 48-pixel-wide view with a
     * 12-pixel inset gives radius 12. A badge corner 20 pixels from the center raises the radius
     * to 20, giving a 40x40 square.
     */
    private fun calculateHighlightRect(mainView: View, nextMainView: View?): RectF {
        val mainRect = RectF(mainView.locationRect())
        var radius = mainRect.width() / 2 - highlightInset

        if (nextMainView != null && nextMainView.visibility == View.VISIBLE) {
            val centerX = mainRect.centerX()
            val centerY = mainRect.centerY()
            val nextMainRect = RectF(nextMainView.locationRect())
            val distance = hypot(
                x = abs(centerX - nextMainRect.right),
                y = abs(centerY - nextMainRect.top),
            ).toFloat()

            radius = maxOf(radius, distance)
        }

        mainRect.setCircleBounds(radius)
        return mainRect
    }

    /**
     * Turns the rect into a square of side 2*radius with the same center. Each center value is
     * read before its pair of edges changes, and the second edge is derived from the first, so the
     * center stays put.
     */
    private fun RectF.setCircleBounds(radius: Float) {
        top = centerY() - radius
        bottom = top + radius * 2

        left = centerX() - radius
        right = left + radius * 2
    }

    @ColorInt
    private fun Context.resolveBackgroundColor(): Int {
        return if (VKThemeHelper.isDarkTheme()) getColorCompat(2131100431) else Color.TRANSPARENT
    }

    private fun createViewHolder(context: Context): OnboardingViewHolder {
        // Inflated with no parent and not attached, so the returned view is free to be handed to a
        // bottom sheet or a tooltip window.
        val contentView = LayoutInflater.from(context)
            .inflate(2131559209, null, false)
        val image = contentView.findViewById<ImageView>(R.id.onboarding_image)
        val banner = contentView.findViewById<VKImageView>(R.id.onboarding_banner)
        val title = contentView.findViewById<TextView>(R.id.onboarding_title)
        val description = contentView.findViewById<TextView>(R.id.onboarding_description)
        val button = contentView.findViewById<TextView>(R.id.onboarding_button)

        return OnboardingViewHolder(
            rootView = contentView,
            imageView = image,
            bannerView = banner,
            titleView = title,
            descriptionView = description,
            buttonView = button,
        )
    }

    /**
     * Picks the dark-theme drawable when the dark theme is active. Only the welcome step shows the
     * image through the VKImageView banner; the other steps use the plain ImageView. Exactly one
     * of the two is visible afterwards.
     */
    private fun OnboardingViewHolder.bindStepViews(
        @DrawableRes drawableResId: Int,
        @DrawableRes drawableOnDarkResId: Int,
        @StringRes titleResId: Int,
        @StringRes descriptionResId: Int,
        @StringRes buttonTextResId: Int,
        isWelcomeStep: Boolean,
    ) {
        val finalDrawableResId =
            if (VKThemeHelper.isDarkTheme()) drawableOnDarkResId else drawableResId

        if (isWelcomeStep) {
            imageView.hide()
            bannerView.show()

            bannerView.load(finalDrawableResId)
        } else {
            imageView.show()
            bannerView.hide()

            imageView.setImageResource(finalDrawableResId)
        }

        titleView.setText(titleResId)
        descriptionView.setText(descriptionResId)
        buttonView.setText(buttonTextResId)
    }

    /**
     * Opens a highlight window over circleBounds, which defaults to nextMainView's on-screen rect.
     * The window's own button clicks nextMainView. Its close callback clears tooltipShown and, for
     * any close reason other than 1, advances the chain. Callers treat a null return as failure to
     * show the step.
     */
    private fun showTooltip(
        view: View,
        forYouTabIndex: Int,
        step: OnboardingStep,
        nextMainView: View,
        viewHolder: OnboardingViewHolder,
        windowBackground: WindowBackground.Shape,
        circleBounds: RectF = RectF(nextMainView.locationRect()),
        onOnboardingEnd: () -> Unit,
    ): TipTextWindow.ShownTip? {
        tooltipShown = true

        val context = view.context

        // A circle needs a square rect, so the radius becomes half the rect's height. For example,
        // a 60x40 rect becomes a 40x40 square around the same center. Bounds from
        // calculateHighlightRect are already square and stay unchanged.
        if (windowBackground is WindowBackground.Circle) {
            circleBounds.setCircleBounds(circleBounds.height() / 2)
        }

        val onBackAction = createNextStepProcessor(
            step = step,
            view = view,
            forYouTabIndex = forYouTabIndex,
            onOnboardingEnd = onOnboardingEnd,
        )

        val onboardingWindow = TipTextWindow(
            "",
            "",
            true,
            highlightColor = VKThemeHelper.resolveColor(R.attr.accent_themed),
            backgroundAlpha = 1f,
            rootViewProvider = { viewHolder.rootView },
            windowBackground = windowBackground,
            buttonListener = View.OnClickListener { nextMainView.performClick() },
            outRectListener = emptyClickListener,
            useLowestPriority = true,
            onBackAction = object : TipTextWindow.CloseListener {
                override fun onTooltipClosed(reason: Int) {
                    tooltipShown = false

                    // A close with reason 1 only clears the flag and does not continue to the next
                    // step.
                    if (reason != 1) {
                        onBackAction()
                    }
                }
            },
        )

        // The tooltip must exist before the step's button is wired, because the button's click
        // dismisses this specific tooltip with true.
        val tooltip = onboardingWindow.show(context, circleBounds)

        viewHolder.buttonView.onClick {
            tooltip?.dismiss(true)
        }

        return tooltip
    }

    // region display common extensions

    private fun createNextStepProcessor(
        step: OnboardingStep,
        view: View,
        forYouTabIndex: Int,
        onOnboardingEnd: () -> Unit,
    ): () -> Unit {
        // step.next is resolved when the window closes, not when the lambda is built, so bits
        // written in the meantime are respected.
        return {
            val nextStep = resolveNextStep(step.next)

            if (nextStep != null) {
                showStep(
                    view = view,
                    step = nextStep,
                    forYouTabIndex = forYouTabIndex,
                    onOnboardingEnd = onOnboardingEnd,
                )
            } else {
                onOnboardingEnd()
            }
        }
    }

    /**
     * Follows next links from nextStep, skipping every step whose bit is already set, and returns
     * null once the chain runs out. Example: with mask 12 (WELCOME and NOTIFICATIONS) and a start
     * at WELCOME, it walks to FOR_YOU and returns it. The notifications skip rule writes to the
     * persisted mask, so even the has… queries can change stored state.
     */
    private fun resolveNextStep(nextStep: OnboardingStep?): OnboardingStep? {
        if (nextStep == null) {
            return nextStep
        }

        val mask = MilkshakeHelper.onboardingMask()
        var resultNextStep: OnboardingStep? = nextStep

        while (true) {
            if (resultNextStep == null || !isStepInMask(mask, resultNextStep)) {
                break
            }

            resultNextStep = resultNextStep.next
        }

        // When notifications are to be skipped, that step is recorded as shown and FOR_YOU is
        // returned directly, without checking FOR_YOU's bit.
        if (
            MilkshakeHelper.shouldSkipNotificationsOnboarding() && resultNextStep == OnboardingStep.NOTIFICATIONS
        ) {
            markStepShown(OnboardingStep.NOTIFICATIONS)

            resultNextStep = OnboardingStep.FOR_YOU
        }

        return resultNextStep
    }

    /**
     * Binds the step's drawables and texts, then opens its window. The step is marked shown as
     * soon as its window opens; the next step only comes later, from that window's close callback.
     */
    private fun showStep(
        view: View,
        step: OnboardingStep,
        forYouTabIndex: Int,
        onOnboardingEnd: () -> Unit,
    ) {
        val context = view.context
        val viewHolder = createViewHolder(context)

        val displayResult = when (step) {
            OnboardingStep.WELCOME -> {
                viewHolder.bindStepViews(
                    drawableResId = R.drawable.ic_milkshake_ic_welcome,
                    drawableOnDarkResId = R.drawable.ic_milkshake_ic_welcome_dark,

                    titleResId = R.string.milkshake_onboarding_welcome_title,
                    descriptionResId = R.string.milkshake_onboarding_welcome_description,
                    buttonTextResId = R.string.milkshake_onboarding_welcome_button,

                    isWelcomeStep = true,
                )

                tryToShowWelcomeOnboarding(view, viewHolder, forYouTabIndex, onOnboardingEnd)
            }

            OnboardingStep.NOTIFICATIONS -> {
                viewHolder.bindStepViews(
                    drawableResId = R.drawable.ic_milkshake_ic_notifications,
                    drawableOnDarkResId = R.drawable.ic_milkshake_ic_notifications,

                    titleResId = R.string.milkshake_onboarding_notifications_title,
                    descriptionResId = R.string.milkshake_onboarding_notifications_description,
                    buttonTextResId = R.string.milkshake_onboarding_notifications_button,

                    isWelcomeStep = false,
                )

                tryToShowNotifications(view, viewHolder, forYouTabIndex, onOnboardingEnd)
            }

            OnboardingStep.FOR_YOU -> {
                viewHolder.bindStepViews(
                    drawableResId = R.drawable.ic_milkshake_ic_for_you,
                    drawableOnDarkResId = R.drawable.ic_milkshake_ic_for_you_dark,

                    titleResId = R.string.milkshake_onboarding_for_you_title,
                    descriptionResId = R.string.milkshake_onboarding_for_you_description,
                    buttonTextResId = R.string.milkshake_onboarding_for_you_button,

                    isWelcomeStep = false,
                )

                tryToShowForYou(view, viewHolder, forYouTabIndex, onOnboardingEnd)
            }

            OnboardingStep.EXPLORE -> {
                viewHolder.bindStepViews(
                    drawableResId = R.drawable.ic_milkshake_ic_explore,
                    drawableOnDarkResId = R.drawable.ic_milkshake_ic_explore_dark,

                    titleResId = R.string.milkshake_onboarding_explore_title,
                    descriptionResId = R.string.milkshake_onboarding_explore_description,
                    buttonTextResId = R.string.milkshake_onboarding_explore_button,

                    isWelcomeStep = false,
                )

                tryToShowExplore(view, viewHolder, forYouTabIndex, onOnboardingEnd)
            }

            OnboardingStep.SIDEBAR -> {
                viewHolder.bindStepViews(
                    drawableResId = R.drawable.ic_milkshake_ic_desktop,
                    drawableOnDarkResId = R.drawable.ic_milkshake_ic_desktop_dark,

                    titleResId = R.string.milkshake_onboarding_sidebar_title,
                    descriptionResId = R.string.milkshake_onboarding_sidebar_description,
                    buttonTextResId = R.string.milkshake_onboarding_sidebar_button,

                    isWelcomeStep = false,
                )

                tryToShowSidebar(view, viewHolder, forYouTabIndex, onOnboardingEnd)
            }
        }

        // If a step cannot be shown, because a target view is missing or the tooltip returned
        // null, the whole flow ends; later steps in the chain are not tried.
        if (displayResult) {
            markStepShown(step)
        } else {
            onOnboardingEnd()
        }
    }

    // endregion display common extensions

    // region welcome onboarding display extensions

    private fun tryToShowWelcomeOnboarding(
        view: View,
        viewHolder: OnboardingViewHolder,
        forYouTabIndex: Int,
        onOnboardingEnd: () -> Unit,
    ): Boolean {
        // The welcome step uses a modal bottom sheet instead of a tooltip and always reports
        // success. Every dismissal, from the button or otherwise, clears tooltipShown and advances
        // the chain.
        tooltipShown = true

        val onBackAction = createNextStepProcessor(
            step = OnboardingStep.WELCOME,
            view = view,
            forYouTabIndex = forYouTabIndex,
            onOnboardingEnd = onOnboardingEnd
        )

        val modalBottomSheetBuilder = ModalBottomSheet.Builder(view.context).apply {
            setCustomView(viewHolder.rootView)

            // Pads the sheet content and gives it a section background with its shadow disabled,
            // tinted by the accent color through MULTIPLY.
            setContentDecorator {
                it.setPadding(
                    horizontalPadding,
                    topPadding,
                    horizontalPadding,
                    bottomPadding,
                )

                val gradientBackground = SectionBackground(
                    view.context,
                    2131231212,
                    2131231209,
                    2131231209,
                    2131231213,
                ).apply {
                    setShadowEnabled(false)
                    setColorFilter(VKThemeHelper.resolveColor(R.attr.accent_themed), PorterDuff.Mode.MULTIPLY)
                }

                it.background = gradientBackground
            }

            setOnDismissListener {
                tooltipShown = false
                onBackAction()
            }
        }

        val dialog = modalBottomSheetBuilder.show("WelcomeOnboarding")

        // Dismissing from the button goes through the same dismiss listener, so the button press
        // also moves on to the next step.
        viewHolder.buttonView.onClick {
            dialog.dismiss()
        }

        return true
    }

    // endregion welcome onboarding display extensions

    // region notifications onboarding display extensions

    private fun tryToShowNotifications(
        view: View,
        viewHolder: OnboardingViewHolder,
        forYouTabIndex: Int,
        onOnboardingEnd: () -> Unit,
    ): Boolean {
        // The step is skipped when the notifications view is absent. The count badge is looked up
        // in the notification view's parent, and the circle is enlarged to cover it when it is
        // visible.
        val notificationsView = view.findViewById<View>(R.id.notifications)
            ?: return false
        val notificationsLevelView = notificationsView.parent as? View
        val newEventsView = notificationsLevelView?.findViewById<View>(R.id.count)
        val circleBounds = calculateHighlightRect(
            mainView = notificationsView,
            nextMainView = newEventsView,
        )

        val windowAnchor = showTooltip(
            view = view,
            forYouTabIndex = forYouTabIndex,
            step = OnboardingStep.NOTIFICATIONS,
            nextMainView = notificationsView,
            viewHolder = viewHolder,
            windowBackground = WindowBackground.Circle(
                view.context.resolveBackgroundColor()
            ),
            circleBounds = circleBounds,
            onOnboardingEnd = onOnboardingEnd,
        )

        return windowAnchor != null
    }

    // endregion notifications onboarding display extensions

    // region for_you onboarding display extensions

    private fun tryToShowForYou(
        view: View,
        viewHolder: OnboardingViewHolder,
        forYouTabIndex: Int,
        onOnboardingEnd: () -> Unit,
    ): Boolean {
        // Reaches the tab at forYouTabIndex inside the tab layout's first child. A missing layout,
        // a non-ViewGroup first child or an out-of-range index yields null and fails the step. The
        // highlight is a round rect over the tab's own bounds.
        val nextMainView = ((view.findViewById<View>(R.id.tab_type) as? VKTabLayout)
            ?.getChildAt(0) as? ViewGroup)
            ?.getChildAt(forYouTabIndex)
            ?: return false

        val windowAnchor = showTooltip(
            view = view,
            forYouTabIndex = forYouTabIndex,
            step = OnboardingStep.FOR_YOU,
            nextMainView = nextMainView,
            viewHolder = viewHolder,
            windowBackground = WindowBackground.RoundRect(
                horizontalPadding.toFloat(),
                view.context.resolveBackgroundColor()
            ),
            onOnboardingEnd = onOnboardingEnd,
        )

        return windowAnchor != null
    }

    // endregion for_you onboarding display extensions

    // region explore onboarding display extensions

    private fun tryToShowExplore(
        view: View,
        viewHolder: OnboardingViewHolder,
        forYouTabIndex: Int,
        onOnboardingEnd: () -> Unit,
    ): Boolean {
        // The navigation bar is searched from the topmost view rather than from view, because it
        // may sit outside view's subtree.
        val navigationBarView = findRootView(view).findViewById<View>(R.id.navigation_bar)
            ?: return false
        val navigationBarItemView = navigationBarView.findViewById<View>(R.id.explore)
            ?: return false

        val windowAnchor = showTooltip(
            view = view,
            forYouTabIndex = forYouTabIndex,
            step = OnboardingStep.EXPLORE,
            nextMainView = navigationBarItemView,
            viewHolder = viewHolder,
            windowBackground = WindowBackground.Circle(
                view.context.resolveBackgroundColor()
            ),
            onOnboardingEnd = onOnboardingEnd
        )

        return windowAnchor != null
    }

    // endregion explore onboarding display extensions

    // region sidebar onboarding display extensions

    private fun tryToShowSidebar(
        view: View,
        viewHolder: OnboardingViewHolder,
        forYouTabIndex: Int,
        onOnboardingEnd: () -> Unit,
    ): Boolean {
        val navigationSidebarView =
            view.findViewById<View>(R.id.navigation_sidebar) ?: return false

        val navigationSidebarCountView = navigationSidebarView.findViewById<View>(R.id.count)
        val navigationSidebarProfileView = navigationSidebarView.findViewById<View>(R.id.profile)

        // Prefers the visible count badge, then the visible profile view, as the view the
        // highlight circle should stretch to cover. With neither visible, the circle keeps its
        // base size.
        val nextMainView = when {
            navigationSidebarCountView != null &&
                    navigationSidebarCountView.isVisible() -> navigationSidebarCountView

            navigationSidebarProfileView != null &&
                    navigationSidebarProfileView.isVisible() -> navigationSidebarProfileView

            else -> null
        }

        val circleBounds = calculateHighlightRect(
            mainView = navigationSidebarView,
            nextMainView = nextMainView,
        )

        val windowAnchor = showTooltip(
            view = view,
            forYouTabIndex = forYouTabIndex,
            step = OnboardingStep.SIDEBAR,
            nextMainView = navigationSidebarView,
            viewHolder = viewHolder,
            windowBackground = WindowBackground.Circle(
                view.context.resolveBackgroundColor()
            ),
            circleBounds = circleBounds,
            onOnboardingEnd = onOnboardingEnd,
        )

        return windowAnchor != null
    }

    // endregion sidebar onboarding display extensions

    // region common extensions

    fun showWelcomeOnboarding(view: View, forYouTabIndex: Int, onOnboardingEnd: () -> Unit) {
        // When onboarding cannot run, onOnboardingEnd still fires, so callers always get their
        // completion callback.
        if (!canShowOnboarding()) {
            onOnboardingEnd()
            return
        }

        val nextStep = resolveNextStep(nextStep = OnboardingStep.WELCOME)

        if (nextStep != null) {
            showStep(view, nextStep, forYouTabIndex, onOnboardingEnd)
        } else {
            onOnboardingEnd()
        }
    }

    /**
     * Passes 0 as the tab index; the EXPLORE and SIDEBAR steps only forward this value along the
     * chain.
     */
    fun showExploreOnboarding(view: View, onOnboardingEnd: () -> Unit) {
        if (!canShowOnboarding()) {
            onOnboardingEnd()
            return
        }

        val nextStep = resolveNextStep(nextStep = OnboardingStep.EXPLORE)

        if (nextStep != null) {
            showStep(view, nextStep, 0, onOnboardingEnd)
        } else {
            onOnboardingEnd()
        }
    }

    /**
     * Reports whether showWelcomeOnboarding would open a step, using the same checks but showing
     * nothing.
     */
    fun hasWelcomeOnboarding(): Boolean {
        return canShowOnboarding() && resolveNextStep(nextStep = OnboardingStep.WELCOME) != null
    }

    fun hasExploreOnboarding(): Boolean {
        return canShowOnboarding() && resolveNextStep(nextStep = OnboardingStep.EXPLORE) != null
    }

    // endregion common extensions
}
