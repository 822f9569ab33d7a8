/*
 * Drives the bottom panel of a posting screen: a row of attach buttons, a "more" popup menu, a
 * horizontal poster preview list, a progress bar and a hint text. bindView must run before any
 * other call, since it fills every lateinit view, builds the popup adapter, wires clicks and lays
 * out the animated buttons at multiples of buttonWidth. Button taps and menu picks go to the
 * presenter as numeric item ids, throttled by two TimeoutLocks. The panel switches between three
 * layouts tracked in currentState; clearPreview saves the prior one so resetPreview can return to
 * it. Showing or hiding the poster button slides the animated buttons by slideDistance.
 */
package com.vk.newsfeed.posting.viewpresenter.bottom

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.extensions.setClickListener
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ItemClickListener
import com.vk.core.util.Screen
import com.vk.core.util.TimeoutLock
import com.vk.core.util.findActivity
import com.vk.core.vc.KeyboardController
import com.vk.extensions.isVisibleView
import com.vk.extensions.setVisible
import com.vk.extensions.setViewMargins
import com.vk.hints.HintsManager
import com.vk.lists.l0.BoundariesSpacesItemDecoration
import com.vk.newsfeed.posting.PostingContracts
import com.vk.newsfeed.posting.dto.PosterPreviewItem
import com.vk.newsfeed.posting.r.PopupMenuAdapter
import com.vk.newsfeed.posting.r.PopupMenuItem
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vtosters.lite.R
import com.vtosters.lite.ViewUtils

class BottomPanelPostingControllerImpl : PostingContracts.BottomPanelPostingController, View.OnClickListener,
    ItemClickListener<PosterPreviewItem>, PosterPreviewAdapter.Listener {

    /**
     * Built on first use and anchored to moreButton, so it must not be touched before bindView has
     * set that lateinit field; this includes onDestroyView and hideDots.
     */
    private val moreMenu by lazy {
        ActionsPopup.Builder(moreButton, true)
            .setAdapter(moreMenuAdapter)
            .build()
    }
    private val moreMenuClickListener by lazy {
        object : ItemClickListener<PopupMenuItem> {
            override fun onItemClick(item: PopupMenuItem, position: Int) {
                // A pick is forwarded and the popup closed only when actionLock.check() returns
                // false; onClick resets this lock each time the menu opens.
                if (!actionLock.check()) {
                    presenter?.onMenuItemSelected(item.id)
                    moreMenu.dismiss()
                }
            }
        }
    }
    /**
     * Mutable because moveToMoreMenu can append id 6 or insert id 1 at the front. These ids are
     * the same values onClick passes to setItemEnabled and the presenter receives from
     * onMenuItemSelected.
     */
    private val moreMenuItems =
        mutableListOf(
            PopupMenuItem(
                2,
                AppContextHolder.context.getString(R.string.picker_video)
            ),
            PopupMenuItem(4,
                AppContextHolder.context.getString(R.string.attach_document)),
            PopupMenuItem(5,
                AppContextHolder.context.getString(R.string.attach_poll)),
            PopupMenuItem(3,
                AppContextHolder.context.getString(R.string.place))
        )
    var presenter: PostingContracts.BottomPanelPostingPresenter? = null
    private val previewAdapter = PosterPreviewAdapter(this, this)
    /**
     * Shared with the poster RecyclerView in bindView; removePreviewItem reads its completely
     * visible range.
     */
    private var layoutManager = LinearLayoutManager(AppContextHolder.context, RecyclerView.HORIZONTAL, false)
    private val menuClickLock = TimeoutLock(1000)
    private val actionLock = TimeoutLock(300)

    /**
     * Switches back to the layout saved by rememberState: 0 calls hideLoading, 1 calls hideError,
     * 2 calls clearPreview.
     */
    override fun resetPreview() {
        when (lastState) {
            0 -> hideLoading()
            1 -> hideError()
            2 -> clearPreview()
        }
    }

    override fun addPreviewItem(item: PosterPreviewItem) {
        previewAdapter.add(item)
    }

    override fun onItemClick(item: PosterPreviewItem, position: Int) {
        presenter?.onPreviewItemClicked(item)
    }

    override fun removePreviewItem(item: PosterPreviewItem) {
        val selectedPosition = previewAdapter.selectedPosition()
        // Index in the adapter's backing list, -1 when no entry has the same photoId; null entries
        // are compared as photoId -1.
        val realIndex = previewAdapter.list.indexOfFirst { item.photoId == (it?.photoId ?: -1) }
        // Adding offset() turns a list index into an adapter position, which is what the layout
        // manager and scroll calls use.
        val newIndex = realIndex + previewAdapter.offset()

        val recyclerView = posterRecyclerView
        val first = layoutManager.findFirstCompletelyVisibleItemPosition()
        val last = layoutManager.findLastCompletelyVisibleItemPosition()
        // When the removed item is not fully on screen, the list only scrolls to it; otherwise it
        // scrolls by one slot toward the removed item.
        if (first > newIndex || last < newIndex) {
            recyclerView.smoothScrollToPosition(newIndex)
        } else {
            val itemWidth = PosterPreviewAdapter.PosterViewHolder.itemWidth() + itemSpacing
            // One slot is item width plus 2dp spacing. For example, with the selected item at 5
            // and the removed one at 3, the list snaps to 5 and then smooth-scrolls one slot to
            // the left.
            val scrollDistance = (if (selectedPosition > newIndex) {
                -1
            } else {
                1
            }) * itemWidth

            recyclerView.scrollToPosition(selectedPosition)
            recyclerView.smoothScrollBy(scrollDistance, 0)
        }
        if (realIndex >= 0) {
            // Rebuilds the list without the matching photoId; null entries are dropped as well.
            previewAdapter.setItems(previewAdapter.list.filterNotNull().filter { it.photoId != item.photoId })
        }
    }

    override fun showLoading() {
        nameHintText.setText(R.string.posting_adding_poster)
    }

    override fun hidePreview() {
        nameHintText.setText(R.string.editor_original_image)
    }

    override fun showPreview() {
        moreMenuAdapter.removeItem(3)
    }

    override fun setLoading(loading: Boolean) {
        progressBar.setVisible(loading)
    }

    override fun updatePreviewItem(item: PosterPreviewItem) {
        val realIndex = previewAdapter.list.indexOfFirst { item.photoId == (it?.photoId ?: -1) }
        // Both checks keep the adapter position, realIndex plus offset(), inside itemCount before
        // the item is selected.
        if (realIndex >= 0 && previewAdapter.itemCount - previewAdapter.offset() > realIndex) {
            previewAdapter.performClick(item, realIndex + previewAdapter.offset(), null)
        }
    }

    override fun setPreviewItems(items: List<PosterPreviewItem>) {
        previewAdapter.setItems(items)
    }

    override fun hideDots() {
        moreMenu.dismiss()
    }

    override fun showDots() {
        moreMenuAdapter.removeItem(6)
    }

    private var posterAnimator: AnimatorSet? = null

    /**
     * Any running poster animation is cancelled and the buttons are snapped to slideDistance, the
     * end offset of the "show" animation, so no animator writes over the layout set below.
     */
    override fun hideError() {
        if (posterAnimator?.isRunning == true) {
            posterAnimator?.cancel()
            setButtonsTranslationX(slideDistance.toFloat())
        }
        buttons.forEach { it.setVisible(false) }
        settingsButton.setVisible(settingsEnabled)
        mentionButton.setVisible(false)
        nameHintText.setVisible(false)
        progressBar.setVisible(false)
        posterRecyclerView.setVisible(true)
        posterPreviewShadow.setVisible(true)
        topDivider.setViewMargins(left = 0, right = 0)
        // Dividers go full width here, while hideLoading insets them by 16dp.
        bottomDivider.setViewMargins(left = Screen.dp(0), right = Screen.dp(0))
        applyPosterHighlight(true)
        // Preview-list layout: every button hidden apart from settings (when enabled), the list
        // and its fade shadow shown, and the settings button highlighted.
        currentState = STATE_LOADING
    }

    override fun showError() {
        // posterVisible is read later by hideLoading to decide whether the poster button shows and
        // how far the buttons are shifted.
        posterVisible = false
        animatePosterButton(false)
    }

    override fun setPreviewEnabled(isEnabled: Boolean) {
        // Sets posterVisible before hideLoading runs, so the disabled branch also shows the poster
        // button, shifted into place without animation.
        posterVisible = true
        if (isEnabled) {
            animatePosterButton(true)
        } else {
            hideLoading()
        }
    }

    override fun setScrollable(isScrollable: Boolean) {
        previewAdapter.setScrollable(isScrollable)
    }

    private fun setButtonsTranslationX(translationX: Float) {
        animatedButtons.forEach {
            it.translationX = translationX
        }
    }

    override fun scrollPosterPreviewItemToPosition(position: Int, smooth: Boolean) {
        // Positions passed in here are list indexes; realPosition is the adapter position.
        val realPosition = position + previewAdapter.offset()
        val recyclerView = posterRecyclerView
        // Number of item slots that fit across the list, each counted as item width plus twice the
        // spacing. Example: width 1000 and slot 100 give 10.
        val quarter = recyclerView.measuredWidth / (PosterPreviewAdapter.PosterViewHolder.itemWidth() + itemSpacing * 2)

        // With 10 slots: position 3 scrolls to 3; with 15 items, position 12 targets 12 + 5 = 17;
        // otherwise the target is position + 10. The result is capped at itemCount minus offset(),
        // so with offset 1 the 17 becomes 14.
        val targetPosition = when {
            realPosition < quarter -> realPosition
            previewAdapter.itemCount < realPosition + quarter -> realPosition + quarter / 2
            else -> realPosition + quarter
        }.coerceAtMost((previewAdapter.itemCount - previewAdapter.offset()).coerceAtLeast(0))

        if (smooth) {
            recyclerView.smoothScrollToPosition(targetPosition)
        } else {
            recyclerView.scrollToPosition(targetPosition)
        }

        // The adapter is indexed here by the list index; the item is marked selected at its
        // adapter position and then reported to the presenter through onItemClick.
        previewAdapter[position]?.let {
            previewAdapter.performClick(it, realPosition)
            onItemClick(it, position)
        }
    }

    private var posterVisible = false
    private var settingsEnabled = true

    private lateinit var moreButton: View
    private lateinit var musicButton: View
    private lateinit var posterButton: View
    private lateinit var mentionButton: View
    private lateinit var settingsButton: View
    private lateinit var moreMenuAdapter: PopupMenuAdapter

    private lateinit var nameHintText: TextView
    private lateinit var posterRecyclerView: RecyclerView
    private lateinit var posterPreviewShadow: View
    private lateinit var progressBar: ProgressBar

    private lateinit var topDivider: View
    private lateinit var bottomDivider: View

    /**
     * Every panel button that hideLoading shows and hideError or clearPreview hide; buttons moved
     * to the menu are removed from it.
     */
    private val buttons = ArrayList<View>()
    /**
     * Subset of buttons that are shifted horizontally and given stacked start margins; settings,
     * mention and poster are not in it.
     */
    private val animatedButtons = ArrayList<View>()

    override fun bindView(view: View) {
        // The adapter must exist before moveToMoreMenu runs further down, since that call pushes
        // the item list into it.
        moreMenuAdapter = PopupMenuAdapter(moreMenuClickListener)
        moreMenuAdapter.setItems(moreMenuItems)

        val headerButton = view.findViewById<ImageView>(R.id.header)
        headerButton.setClickListener(this)
        buttons.add(headerButton)
        animatedButtons.add(headerButton)

        val productButton = view.findViewById<ImageView>(R.id.product)
        if (isProductAttachEnabled()) {
            productButton.setClickListener(this)
            buttons.add(productButton)
            animatedButtons.add(productButton)
        } else {
            // With the feature off, the product view is hidden and its action is offered as menu
            // id 6 at the end of the menu.
            moveToMoreMenu(productButton, 6, R.string.list_goods_market_attach, false)
        }

        val pictureButton = view.findViewById<ImageView>(R.id.picture)
        pictureButton.setClickListener(this)
        buttons.add(pictureButton)
        animatedButtons.add(pictureButton)
        // musicButton holds the R.id.picture view; the narrow-screen check below moves this view
        // into the menu.
        musicButton = pictureButton

        // The R.id.music view opens the popup in onClick and is the popup's anchor.
        val moreButton = view.findViewById<ImageView>(R.id.music)
        moreButton.setClickListener(this)
        buttons.add(moreButton)
        animatedButtons.add(moreButton)
        this.moreButton = moreButton

        val settingsButton = view.findViewById<View>(R.id.settings)
        settingsButton.setClickListener(this)
        buttons.add(settingsButton)
        this.settingsButton = settingsButton

        val mentionButton = view.findViewById<View>(R.id.mention)
        mentionButton.setClickListener(this)
        buttons.add(mentionButton)
        this.mentionButton = mentionButton

        val posterButton = view.findViewById<View>(R.id.poster)
        posterButton.setClickListener(this)
        buttons.add(posterButton)
        this.posterButton = posterButton

        posterPreviewShadow = view.findViewById(R.id.poster_preview_hint_container)
        // Gradient from colour int 0, which is fully transparent, to the attach background, so the
        // list fades out under the settings button side.
        posterPreviewShadow.background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(0, VKThemeHelper.resolveColor(R.attr.attach_bg))
        )

        val posterRecyclerView = view.findViewById<RecyclerView>(R.id.poster_preview_recycler_view)
        posterRecyclerView.layoutManager = layoutManager
        posterRecyclerView.adapter = previewAdapter
        // Spacing of itemSpacing between and around items, with 24dp passed as the extra boundary
        // value; removePreviewItem and scrollPosterPreviewItemToPosition assume this spacing in
        // their slot widths.
        posterRecyclerView.addItemDecoration(
            BoundariesSpacesItemDecoration(
                itemSpacing,
                itemSpacing,
                Screen.dp(24),
                true
            )
        )
        this.posterRecyclerView = posterRecyclerView

        val containerView = view.findViewById<View>(R.id.attach_button_container)
        ViewUtils.setupView(containerView)

        // On narrow screens the music button goes to the top of the "more" menu
        if (buttonWidth * 7 >= Screen.width() && isProductAttachEnabled()) {
            moveToMoreMenu(musicButton, 1, R.string.attachment_audio, true)
        }

        // Each still visible animated button gets a start margin equal to the total width of the
        // ones before it: 0, buttonWidth, 2 × buttonWidth, and so on.
        var buttonOffset = 0
        animatedButtons.forEach { button ->
            if (button.isVisibleView) {
                (button.layoutParams as ViewGroup.MarginLayoutParams).marginStart = buttonOffset
                buttonOffset += buttonWidth
            }
        }

        progressBar = view.findViewById(R.id.progress_bar)
        nameHintText = view.findViewById(R.id.name_hint)
        topDivider = view.findViewById(R.id.top_divider)
        bottomDivider = view.findViewById(R.id.bottom_divider)

        view.findViewById<View>(R.id.attach_button_container).setOnClickListener(this)

        KeyboardController.addListener(object : KeyboardController.KeyboardListener {
            override fun onKeyboardShown(height: Int) {
                view.postDelayed({
                    showCopyrightHint()
                }, 300)
                KeyboardController.removeListener(this)
            }
        })
    }

    override fun onDestroyView() {
        moreMenu.dismiss()
    }

    override fun setVisibleState(isSettingsEnabled: Boolean) {
        settingsEnabled = isSettingsEnabled
        this.settingsButton.setVisible(isSettingsEnabled)

        // When settings is shown, mention, the shadow and the list are pushed left by the settings
        // button width so they do not sit under it; a null resources object gives 0.
        val margin =
            if (isSettingsEnabled) {
                mentionButton.resources?.getDimensionPixelSize(R.dimen.settings_button_width) ?: 0
            } else {
                0
            }

        (mentionButton.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = margin
        (posterPreviewShadow.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = margin
        (posterRecyclerView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = margin

        showCopyrightHint()
    }

    private fun showCopyrightHint() {
        // The hint needs settings enabled, the keyboard visible and HintsManager allowing this
        // key; it is pointed at the settings button's on-screen rectangle.
        if (settingsEnabled && KeyboardController.isVisible && HintsManager.canShow("wall:post_copyright_tip")) {
            val hint = HintsManager.HintBuilder(
                "wall:post_copyright_tip",
                Rect().apply { settingsButton.getGlobalVisibleRect(this) }
            )
            hint.setCallback { }
            // Returns without showing anything when no activity can be found from the button's
            // context.
            hint.displayOn(settingsButton.context?.findActivity() ?: return)
        }
    }


    override fun hideLoading() {
        buttons.forEach { it.setVisible(true) }
        posterButton.setVisible(posterVisible)
        // With the poster button present, the animated buttons sit one slideDistance along to
        // match the end of the "show" animation; otherwise they rest at 0.
        val translationX = if (posterVisible) slideDistance.toFloat() else 0f
        setButtonsTranslationX(translationX)
        posterRecyclerView.setVisible(false)
        settingsButton.setVisible(settingsEnabled)
        mentionButton.setVisible(true)
        nameHintText.setVisible(false)
        progressBar.setVisible(false)
        posterPreviewShadow.setVisible(false)
        topDivider.setViewMargins(left = Screen.dp(16), right = Screen.dp(16))
        bottomDivider.setViewMargins(left = Screen.dp(16), right = Screen.dp(16))
        applyPosterHighlight(false)
        // Button-row layout: all buttons shown, the list and shadow hidden, dividers inset by
        // 16dp.
        currentState = STATE_TOPIC
    }

    override fun clearPreview() {
        // Saves the current layout before it is overwritten, so resetPreview can return to it.
        rememberState(currentState)
        // Hint-only layout: buttons and list hidden, name hint text shown.
        buttons.forEach { it.setVisible(false) }
        posterRecyclerView.setVisible(false)
        nameHintText.setVisible(true)
        posterPreviewShadow.setVisible(false)
        currentState = STATE_PRODUCT
    }

    override fun onPosterClosed() {
        presenter?.onCloseRequested()
    }

    private fun applyPosterHighlight(apply: Boolean) {
        if (apply) {
            settingsButton.setBackgroundColor(VKThemeHelper.resolveColor(R.attr.attach_bg))
        } else {
            settingsButton.background = null
        }
        // The fade shadow is tied to the highlight, so both toggle together.
        posterPreviewShadow.setVisible(apply)
    }

    private fun animatePosterButton(visible: Boolean) {
        // Cancelling first stops an older animator from writing translation or scale at the same
        // time as the new one.
        if (posterAnimator?.isRunning == true) {
            posterAnimator?.cancel()
        }

        // Showing moves the buttons from 0 to slideDistance; hiding moves them back from
        // slideDistance to 0.
        val translationYStart = if (visible) 0 else slideDistance
        val translationYEnd = if (visible) slideDistance else 0

        val translationAnimator = ValueAnimator.ofFloat(translationYStart.toFloat(), translationYEnd.toFloat()).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                setButtonsTranslationX(value)
            }
        }

        // Scale is set to 0 before the view becomes visible, so it does not appear at full size
        // before the first frame.
        if (visible) {
            posterButton.scaleX = 0f
            posterButton.scaleY = 0f
            posterButton.setVisible(true)
        }

        val scaleStart = if (visible) 0f else 1f
        val scaleEnd = if (visible) 1f else 0f

        val scaleAnimator = ValueAnimator.ofFloat(scaleStart, scaleEnd).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                posterButton.scaleX = value
                posterButton.scaleY = value
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationStart(animation: Animator?) {}

                // On Android this also runs after cancel, so the button always ends at its final
                // scale and, when hiding, is made invisible.
                override fun onAnimationEnd(animation: Animator?) {
                    val scale = if (visible) 1f else 0f
                    posterButton.scaleX = scale
                    posterButton.scaleY = scale
                    if (!visible) {
                        posterButton.setVisible(false)
                    }
                }
            })
        }

        // Separate play calls start both animators together, and the 200ms duration applies to
        // each.
        val animatorSet = AnimatorSet()
        with(animatorSet) {
            play(translationAnimator)
            play(scaleAnimator)
            duration = 200
            start()
        }
        posterAnimator = animatorSet
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.picture -> {
                // Header, picture and product taps send ids 0, 1 and 6, and only when
                // menuClickLock.check() returns false; that lock is created with 1000.
                if (!menuClickLock.check()) {
                    presenter?.onMenuItemSelected(1)
                }
            }
            R.id.product -> {
                if (!menuClickLock.check()) {
                    presenter?.onMenuItemSelected(6)
                }
            }
            R.id.music -> {
                actionLock.reset()
                moreMenu.dismiss()
                // Menu entries are enabled before each opening: all need attach permission, poll
                // (5) is also disabled once a poll exists, and place (3) once a place exists.
                val attachAllowed = presenter?.isAttachAllowed() ?: false
                moreMenuAdapter.setItemEnabled(2, attachAllowed)
                moreMenuAdapter.setItemEnabled(4, attachAllowed)
                moreMenuAdapter.setItemEnabled(
                    5,
                    attachAllowed && presenter?.hasPoll() != true
                )
                moreMenuAdapter.setItemEnabled(
                    3,
                    attachAllowed && presenter?.hasPlace() != true
                )
                moreMenuAdapter.setItemEnabled(6, attachAllowed)
                moreMenu.show()
            }
            R.id.header -> {
                if (!menuClickLock.check()) {
                    presenter?.onMenuItemSelected(0)
                }
            }
            R.id.poster -> presenter?.onPosterClicked()
            R.id.mention -> presenter?.onMentionClicked()
            R.id.settings -> {
                presenter?.onCopyrightClicked()
                // Marks the hint key shown so showCopyrightHint stops offering it after the first
                // settings tap.
                HintsManager.markShown("wall:post_copyright_tip")
            }
        }
    }

    private fun moveToMoreMenu(button: View, menuId: Int, @StringRes titleId: Int, atIndex: Boolean) {
        // Removing the button from both lists keeps it hidden by hideLoading's show-all loop and
        // out of the margin and translation layout.
        animatedButtons.remove(button)
        buttons.remove(button)
        button.setVisible(false)

        val menuItem = PopupMenuItem(menuId, AppContextHolder.context.getString(titleId))
        // atIndex true puts the entry at the top of the menu, false at the bottom; the adapter is
        // then given the whole list again.
        if (atIndex) {
            moreMenuItems.add(0, menuItem)
        } else {
            moreMenuItems.add(menuItem)
        }
        moreMenuAdapter.setItems(moreMenuItems)
    }

    override fun onPosterSaved() {
        presenter?.onPosterSaved()
    }

    // The name hint state is never restored by resetPreview
    private fun rememberState(state: Int) {
        // STATE_PRODUCT is never saved, so calling clearPreview twice keeps the layout saved
        // before the first call.
        if (state == STATE_PRODUCT) {
            return
        }

        lastState = state
    }

    private fun isProductAttachEnabled() = FeatureManager.isEnabled(Features.Type.FEATURE_PRODUCT_ATTACH_BTN)

    override fun hideScrollButton() {
        moreMenuAdapter.removeItem(5)
    }

    companion object {
        private const val STATE_TOPIC = 0
        private const val STATE_LOADING = 1
        private const val STATE_PRODUCT = 2

        /**
         * Read once from the application context when the class is first loaded; one button width
         * is also the slide distance of the animated buttons.
         */
        private val buttonWidth = AppContextHolder.context.resources.getDimensionPixelSize(R.dimen.panel_button_width)
        private val slideDistance = buttonWidth
        private val itemSpacing = Screen.dp(2)
    }

    /**
     * Both start at STATE_TOPIC, so a resetPreview before any clearPreview calls hideLoading.
     */
    private var lastState = STATE_TOPIC
    private var currentState = lastState
}
