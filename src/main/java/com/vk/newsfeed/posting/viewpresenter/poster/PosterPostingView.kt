/*
 * Connects the poster editor's views to the presenter. The views are a text field, a link label, a
 * fading container and a pager of backgrounds. Text, selection, link-click and page-selection
 * events go to the presenter, which pushes text, colors, backgrounds and visibility back through
 * the setters. The presenter must be set before bindViews, which wires the listeners, stores the
 * views and then calls onStart. onDestroyView calls onStop and drops every view reference, so most
 * setters do nothing outside that window. pageSelectionEnabled is shared between
 * setPosterBackgroundId and the pager listener, so a page jump made by code can be kept from being
 * reported back as a selection.
 */
package com.vk.newsfeed.posting.viewpresenter.poster

import android.animation.Animator
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.Screen
import com.vk.core.view.VKViewPager
import com.vk.dto.newsfeed.entries.Poster.Constants
import com.vk.extensions.setVisible
import com.vk.newsfeed.posting.PostingContractsPosterPresenter
import com.vk.newsfeed.posting.PostingContractsPosterView
import com.vk.newsfeed.posting.dto.PosterBackground
import com.vk.newsfeed.views.poster.PosterBackgroundView
import com.vk.newsfeed.views.poster.PosterEditText
import kotlin.math.abs

class PosterPostingView : PostingContractsPosterView, View.OnClickListener {

    override var presenter: PostingContractsPosterPresenter? = null

    private var container: FrameLayout? = null
    private var editText: PosterEditText? = null
    private var linkView: TextView? = null
    private val adapter: PosterBackgroundPagerAdapter = PosterBackgroundPagerAdapter()
    private var pager: ViewPager? = null
    private var animator: ViewPropertyAnimator? = null
    /**
     * When false, the next onPageSelected is not passed to the presenter. The listener sets it
     * back to true after every selection, so only one selection is suppressed.
     */
    private var pageSelectionEnabled: Boolean = false

    /**
     * This is the immediate form of animateContainerAlpha. Visibility and alpha are set together
     * so the container ends in the same state a finished fade would leave.
     */
    private fun applyContainerVisibility(visible: Boolean) {
        container?.setVisible(visible)
        container?.alpha = if (visible) 1f else 0f
    }

    private fun animateContainerAlpha(visible: Boolean, callback: (() -> Unit)?) {
        // Stops any fade still running on the container before this one is set up.
        animator?.cancel()
        animator = container?.animate()?.setDuration(200L)?.alpha(if (visible) 1f else 0f)
            ?.setListener(object : Animator.AnimatorListener {

                override fun onAnimationCancel(animation: Animator) = Unit

                override fun onAnimationEnd(animation: Animator) {
                    // On fade-out the view is hidden only at the end, so the falling alpha stays
                    // visible. On fade-in it is shown at the start.
                    if (!visible) {
                        container?.setVisible(false)
                    }
                    callback?.invoke()
                }

                override fun onAnimationRepeat(animation: Animator) = Unit

                override fun onAnimationStart(animation: Animator) {
                    if (visible) {
                        container?.setVisible(true)
                    }
                }

            })
        animator?.start()
    }

    override fun hideSuggestions() {
        editText?.clearFocus()
    }

    override fun getSelectionStart(): Int {
        return editText?.selectionStart ?: 0
    }

    override fun clearFocus() {
        KeyboardUtils.hideKeyboard(editText)
    }

    override fun getBackgroundIndex(): Int {
        // Throws when called before bindViews or after onDestroyView, since pager is null
        // outside that window.
        return pager?.currentItem ?: throw NullPointerException()
    }

    /**
     * Shifts each attached background page against the scroll, so dx = 10 offsets every page by
     * -10. Only pages that are current child views of the pager are moved. Children that are not
     * PosterBackgroundView are skipped.
     */
    override fun scrollBackgroundViews(dx: Float, dy: Float) {
        pager?.let {
            for (i in 0 until it.childCount) {
                (it.getChildAt(i) as? PosterBackgroundView)?.applyOffset(-dx, -dy)
            }
        }
    }

    /**
     * The callback runs after the 200 ms fade ends when animated is true, and at once otherwise.
     */
    override fun applyBackground(visible: Boolean, animated: Boolean, callback: (() -> Unit)?) {
        when {
            animated -> animateContainerAlpha(visible, callback)
            else -> {
                applyContainerVisibility(visible)
                callback?.invoke()
            }
        }
    }

    override fun setBackground(background: PosterBackground) {
        adapter.addBackground(background)
    }

    override fun setBackgrounds(list: List<PosterBackground>) {
        adapter.setBackgrounds(list)
        pager?.let {
            // After the list is replaced, the current index is mapped through the adapter's
            // centered position. The pager then jumps there without animation.
            val currentIndex = it.currentItem
            val centeredIndex = adapter.getCenteredPosition(currentIndex)
            it.setCurrentItem(centeredIndex, false)
        }
    }

    override fun setTextColor(color: Int) {
        editText?.setTextColor(color)
    }

    override fun setHintColor(color: Int) {
        editText?.setHintTextColor(color)
    }

    override fun setPosterConstants(constants: Constants) {
        editText?.setConstants(constants)
    }

    override fun setFontName(name: String) {
        linkView?.let {
            it.text = name
            // An empty name hides the link label entirely.
            it.setVisible(name.isNotEmpty())
        }
    }

    override fun setPosterBackgroundId(backgroundId: Int, ownerId: Int, animate: Boolean) {
        // With animate false, the onPageSelected fired by this jump is swallowed, so the presenter
        // is not told about its own choice.
        pageSelectionEnabled = animate
        val index = adapter.indexOfBackground { it.id == backgroundId && it.ownerId == ownerId }
        val centeredPage = adapter.getCenteredPosition(index)
        // Without a bound pager, the current page counts as 0.
        val currentPage = pager?.currentItem ?: 0
        // Pages closer than 3 scroll smoothly. For example, from page 10 to 12 the difference is
        // 2, so it scrolls. From 10 to 20 it jumps.
        val smoothScroll = abs(currentPage - centeredPage) < 3
        pager?.setCurrentItem(centeredPage, smoothScroll)
        // No onPageSelected fires when the pager is already on the target page. The flag is set
        // back here so the next swipe is reported.
        if (currentPage == centeredPage) {
            pageSelectionEnabled = true
        }
    }

    override fun setHint(hint: String) {
        editText?.hint = hint
    }

    override fun setText(text: CharSequence) {
        editText?.setText(text)
    }

    /**
     * Unlike most members, this throws instead of doing nothing when no views are bound.
     * getContext throws in the same case.
     */
    override fun getEditText(): EditText {
        return editText ?: throw NullPointerException()
    }

    override fun getContext(): Context {
        return getEditText().context
    }

    override fun setMaxLength(maxLength: Int) {
        // Any earlier LengthFilter is removed before the new one is appended. Repeated calls
        // therefore replace the limit instead of stacking, and other filters keep their order.
        editText?.let { it.filters = it.filters.filterNot { f -> f is InputFilter.LengthFilter }.toTypedArray() + InputFilter.LengthFilter(maxLength) }
    }

    override fun getTextValue(): CharSequence {
        // Returns an empty string when no views are bound.
        return editText?.text ?: ""
    }

    override fun hideBackgrounds() {
        adapter.notifyDataSetChanged()
    }

    override fun showBackgrounds() {
        editText?.requestFocus()
    }

    override fun onClick(v: View?) {
        // Only the link label registers this class as its click listener.
        if (v?.id == R.id.poster_link) {
            presenter?.onLinkClicked()
        }
    }

    override fun setBackgroundText(ownerId: Int, text: String) {
        adapter.bindOwner(ownerId, text)
    }

    override fun onDestroyView() {
        // The presenter is stopped before the references are cleared. Afterwards the setters do
        // nothing and getEditText throws.
        presenter?.onStop()
        linkView = null
        container = null
        editText = null
        pager = null
        super.onDestroyView()
    }

    /**
     * This needs a non-null presenter. If it is null, only the container is stored before the
     * NullPointerException is thrown.
     */
    override fun bindViews(root: View) {
        container = root.findViewById(R.id.posting_container)

        val editText = root.findViewById<PosterEditText>(R.id.posting_edit_text)
        presenter?.let {
            // The presenter captured now becomes the selection listener. The TextWatcher, by
            // contrast, reads the presenter field anew on each event.
            editText.setSelectionChangeListener(it)
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    presenter?.afterTextChanged(s)
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    presenter?.beforeTextChanged(s, start, count, after)
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    presenter?.onTextChanged(s, start, before, count)
                }
            })
            this.editText = editText

            val linkView = root.findViewById<TextView>(R.id.poster_link)
            linkView?.setOnClickListener(this)
            this.linkView = linkView

            val pager = root.findViewById<VKViewPager>(R.id.backgrounds_pager)
            pager.adapter = adapter
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) = Unit

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

                override fun onPageSelected(position: Int) {
                    if (pageSelectionEnabled) {
                        adapter.getBackground(position)?.let {
                            presenter!!.onBackgroundSelected(it.id)
                        }
                    }
                    pageSelectionEnabled = true
                }
            })
            pager.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The text size follows the pager's width. For example, a layout from left 0
                    // to right 1080 passes 1080. A relayout is then posted on the text field 100
                    // ms later.
                    this@PosterPostingView.editText?.let { text ->
                        text.updateTextSize(right - left)
                        text.postDelayed({
                            text.requestLayout()
                        }, 100)
                    }
                }
            })
            pager.setPageMargin(Screen.dp(4))
            this.pager = pager

            // onStart is called only after every listener is attached and every view reference is
            // stored.
            presenter?.onStart()
        } ?: throw NullPointerException()
    }
}
