/*
 * Builds a non-cancelable modal bottom sheet that offers a music subscription as a two-page
 * carousel, one page for paid options and one for free options. The init block configures the
 * sheet behavior and wires up orientation and dismiss handling. createView inflates the outer
 * frame, gives the content container a rounded background and adds the carousel built by
 * createContentView. The overlay and content container are kept in fields so updateContentLayout
 * can resize and recolor them after rotation. Each button and the outside area closes the sheet
 * through bottomSheet, which only show assigns, so those closes do nothing until show has run.
 */
package com.vk.music.notifications

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Px
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.drawable.RoundedBitmapDrawable
import com.vk.core.dialogs.bottomsheet.modal.CustomisableModalBottomSheet
import com.vk.core.dialogs.bottomsheet.modal.controller.BaseModalBottomSheetController
import com.vk.core.dialogs.bottomsheet.modern.impl.CustomisableBottomSheetBehavior
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.CarouselPageTransformer
import com.vk.core.util.BitmapUtils
import com.vk.core.util.Screen
import com.vk.core.util.getColorCompat
import com.vk.core.widget.PageIndicator
import com.vk.dto.common.data.Subscription
import com.vk.medianative.R
import com.vk.music.subscription.MusicBuySubscriptionPageViewFactory
import java.util.concurrent.Callable

/**
 * Controller that composes bottomsheet dialog for buying music subscription
 * and provides view pager sliding behavior
 */
class MusicBuyMusicSubscriptionController(
    private val activity: AppCompatActivity,
    private val pageViewFactory: MusicBuySubscriptionPageViewFactory,
    private val onDismissCallback: () -> Unit,
    private val onPaidClick: (Subscription) -> Unit,
    private val primaryClickListener: View.OnClickListener,
    private val secondaryClickListener: View.OnClickListener,
    private val pageChangeListener: ViewPager.OnPageChangeListener,
    builder: CustomisableModalBottomSheet.Builder
) : BaseModalBottomSheetController(), MusicBuySubscriptionPageManager {

    /**
     * Assigned in createContentView; while it is null, updateContentLayout skips the color change.
     */
    private var overlayView: View? = null
    /**
     * Assigned in createView after the carousel is added; updateContentLayout sets its width.
     */
    private var contentContainer: View? = null
    /**
     * Holds the sheet returned by show; each close call is null-safe, so it does nothing before
     * show.
     */
    private var bottomSheet: CustomisableModalBottomSheet? = null

    init {
        setBuilder(builder)
        // With cancel turned off, the sheet closes only through the explicit close calls wired in
        // createView and createContentView.
        setCancelable(false)

        val behavior = CustomisableBottomSheetBehavior(activity)
        // Collapse is skipped, the peek height is the full screen height and the initial state is
        // expanded, so the sheet opens at full size.
        behavior.setSkipCollapsed(true)
        behavior.setPeekHeight(Screen.height())
        // expanded state
        behavior.setState(3)
        setBehavior(behavior)

        // A null config makes the comparison false, so it is laid out as portrait.
        setOnConfigurationChanged { newConfig -> updateContentLayout(newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) }
        setOnDismissListener(DialogInterface.OnDismissListener { onDismissCallback.invoke() })
    }

    override fun showPage(activity: AppCompatActivity) {
        show(activity, "MusicBuyMusicSubscriptionController")
    }

    override fun createView(impl: FragmentImpl, inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The outer layout holds a touch_outside area, which closes the sheet when tapped, and the
        // content_container.
        val view = inflater.inflate(2131559344, container, false)
        view.findViewById<View>(R.id.touch_outside).setOnClickListener {
            bottomSheet?.close()
        }

        val contentContainer = view.findViewById<ViewGroup>(R.id.content_container)

        // The background is built inside BitmapUtils.safeCall; if that returns null, the same
        // background is built again directly, outside safeCall.
        val backgroundDrawable = BitmapUtils.safeCall(BlurredBackgroundCallable(contentContainer, this, impl, inflater, container, savedInstanceState))
            ?: createBlurredBackground(contentContainer.context)

        contentContainer.background = backgroundDrawable
        contentContainer.addView(createContentView(impl, inflater, container, savedInstanceState))

        // Stored before updateContentLayout, which reads this field to set the width.
        this.contentContainer = contentContainer

        // The first layout uses the current orientation; later changes arrive through the
        // configuration listener set in init.
        updateContentLayout(Screen.isLandscape(contentContainer.context))

        return view
    }

    override fun show(activity: AppCompatActivity, tag: String): CustomisableModalBottomSheet {
        val bottomSheet = super.show(activity, tag)
        this.bottomSheet = bottomSheet
        return bottomSheet
    }

    fun createContentView(
        impl: FragmentImpl,
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Both values are pixels converted from dp and are passed to CarouselPageTransformer
        // below.
        val padding = Screen.dp(16)
        val pageMargin = Screen.dp(22)
        val view = inflater.inflate(2131559258, container, false)
        val pageIndicator = view.findViewById<PageIndicator>(R.id.page_indicator)

        // The dequeue_trial button runs the secondary listener and then closes the sheet.
        view.findViewById<View>(R.id.dequeue_trial).setOnClickListener {
            secondaryClickListener.onClick(it)
            bottomSheet?.close()
        }

        // The free page's cancel button runs the primary listener and then closes the sheet.
        val onFreeClick = View.OnClickListener {
            primaryClickListener.onClick(it)
            bottomSheet?.close()
        }

        // A chosen paid subscription is reported first, and then the sheet closes.
        val onPaidClickListener: (Subscription) -> Unit = { sub ->
            onPaidClick.invoke(sub)
            bottomSheet?.close()
        }

        val viewPager = view.findViewById<ViewPager>(R.id.subscription_pager)
        viewPager.adapter = SubscriptionPagerAdapter(pageViewFactory, onPaidClickListener, onFreeClick)

        CarouselPageTransformer.setup(viewPager, pageMargin, 0, padding)

        // The adapter always reports two pages, so the indicator shows two dots; 0 is used only
        // when there is no adapter.
        pageIndicator.setCountOfPages(viewPager.adapter?.count ?: 0)
        // All three callbacks are forwarded to pageChangeListener; selection also moves the
        // indicator with animation.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = pageChangeListener.onPageScrollStateChanged(state)

            override fun onPageScrolled(position: Int, positionOffset: Float, @Px positionOffsetPixels: Int) = pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels)

            override fun onPageSelected(position: Int) {
                pageChangeListener.onPageSelected(position)
                pageIndicator.setCurrentPage(position, true)
            }
        })

        // This is set before createView calls updateContentLayout, so the first layout pass can
        // color the overlay.
        overlayView = view.findViewById(R.id.overlay)

        return view
    }

    /**
     * The drawable resource must be a BitmapDrawable or the cast fails. The radii array holds x/y
     * pairs starting at top-left and going clockwise, so the first four 12dp values round only the
     * two top corners.
     */
    private fun createBlurredBackground(context: Context): Drawable {
        val cornersRadius = Screen.dp(12)
        val drawable = context.getDrawable(2131233000)!!
        return RoundedBitmapDrawable(context.resources, (drawable as BitmapDrawable).bitmap).apply {
            val radius = cornersRadius.toFloat()
            val zero = 0f
            setRadii(floatArrayOf(radius, radius, radius, radius, zero, zero, zero, zero))
        }
    }

    private fun updateContentLayout(isLandscape: Boolean) {
        // A width under 615dp counts as small. A 400dp-wide phone in portrait gets the resource
        // color, while an 800dp-wide screen in portrait gets a transparent overlay.
        val isSmallScreen = Screen.width() < Screen.dp(615)
        val background = if (isLandscape || isSmallScreen)
            activity.getColorCompat(2131100001)
        else
            Color.TRANSPARENT

        // The width is capped at the screen width: a 700px maximum on a 600px screen gives 600.
        val contentWidth = Screen.maxContentWidth().coerceAtMost(Screen.width())

        val overlayView = overlayView
        overlayView?.setBackgroundColor(background)

        val contentContainer = contentContainer

        // The layout params can be null before the view is attached, so the width is set only when
        // they exist.
        if (contentContainer?.layoutParams != null) {
            contentContainer.layoutParams.width = contentWidth
        }

        contentContainer?.requestLayout()
    }

    private class SubscriptionPagerAdapter(
        private val pageViewFactory: MusicBuySubscriptionPageViewFactory,
        private val onPaidClick: (Subscription) -> Unit,
        private val clickListener: View.OnClickListener
    ) : PagerAdapter() {

        /**
         * The page count is fixed at two: paid first, then free.
         */
        override fun getCount(): Int = 2

        /**
         * Each page's key object is its own view, as returned by instantiateItem.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        /**
         * Position 0 builds the paid page with the paid options and paid callback; any other
         * position builds the free page, with the cancel button wired to the free click listener.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = if (position == 0) {
                pageViewFactory.createView(
                    container,
                    2131888034,
                    pageViewFactory.getPaidOptions(),
                    onPaidClick
                )
            } else {
                pageViewFactory.createView(
                    container,
                    2131888030,
                    pageViewFactory.getFreeOptions(),
                    cancelButtonClick = clickListener
                )
            }
            // The page must be added to the container here, because PagerAdapter leaves that to
            // instantiateItem.
            container.addView(view)

            return view
        }
    }

    /**
     * Creates the rounded background for [BitmapUtils.safeCall]
     */
    private class BlurredBackgroundCallable(
        private val contentContainer: ViewGroup,
        private val controller: MusicBuyMusicSubscriptionController,
        impl: FragmentImpl,
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : Callable<Drawable> {

        /**
         * Only the container's context is used; the other constructor arguments are not stored.
         */
        override fun call(): Drawable = controller.createBlurredBackground(contentContainer.context)
    }
}
