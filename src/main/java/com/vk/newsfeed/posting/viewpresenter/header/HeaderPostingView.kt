/*
 * Drives the header of a posting screen: a bar showing the chosen author's avatar and name, a
 * toggle arrow, close and action buttons, and a horizontal author list that slides in and out. The
 * presenter must be assigned before onViewCreated, which finds the views, builds the adapter with
 * the presenter as its listener and then calls presenter.onStart. collapseHeader and expandHeader
 * animate the header's vertical position and the arrow's rotation together. Their listeners clear
 * isHeaderShown while an animation runs and set it again when it ends or is cancelled. The
 * listeners report to the presenter only on a normal end. onDestroyView stops the presenter and
 * drops the view references, after which the safe calls turn most methods into no-ops.
 */
package com.vk.newsfeed.posting.viewpresenter.header

import android.animation.Animator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.core.util.readAttrValue
import com.vk.extensions.setClickListener
import com.vk.extensions.setImageTintAttr
import com.vk.extensions.setPaddings
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.l0.BoundariesSpacesItemDecoration
import com.vk.newsfeed.posting.PostingContractsHeaderView
import com.vk.newsfeed.posting.PostingContractsPresenter
import com.vk.sharing.target.Target
import com.vtosters.lite.R
import kotlin.TypeCastException
import me.grishka.appkit.utils.V

class HeaderPostingView : PostingContractsHeaderView, View.OnClickListener {
    private var hintView: TextView? = null
    private var headerView: View? = null
    private var titleView: TextView? = null
    private var infoView: View? = null
    private var avatarView: VKImageView? = null
    private var arrowView: ImageView? = null
    private var authorsList: RecyclerPaginatedView? = null
    private var closeButton: AppCompatImageView? = null
    private var authorsButton: View? = null
    private var listContainer: View? = null

    /**
     * Both interpolators use the same factor and are created only on first use.
     */
    private val showInterpolator by lazy {
        DecelerateInterpolator(1.25f)
    }
    private val hideInterpolator by lazy {
        DecelerateInterpolator(1.25f)
    }
    /**
     * A normal end hides the header and calls onAuthorsHidden. A cancel also hides the header but
     * sends no callback, so the presenter hears only about finished collapses.
     */
    private val hideAuthorsLayoutAnimatorListener by lazy {
        object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                headerView?.setVisible(false)
                isHeaderShown = true
                presenter?.onAuthorsHidden()
            }

            override fun onAnimationCancel(animator: Animator) {
                headerView?.setVisible(false)
                isHeaderShown = true
            }

            override fun onAnimationStart(animator: Animator) {
                isHeaderShown = false
            }
        }
    }
    /**
     * The header is made visible at the start so it can be seen while it slides in. Only a normal
     * end calls onAuthorsShown.
     */
    private val showAuthorsLayoutAnimatorListener by lazy {
        object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                isHeaderShown = true
                presenter?.onAuthorsShown()
            }

            override fun onAnimationCancel(animator: Animator) {
                isHeaderShown = true
            }

            override fun onAnimationStart(animator: Animator) {
                headerView?.setVisible(true)
                isHeaderShown = false
            }
        }
    }

    companion object {
        /**
         * Read once from the application context, so it needs no view context.
         */
        private val shortAnimTime = AppContextHolder.context.resources.getInteger(android.R.integer.config_shortAnimTime)
    }

    /**
     * False while a header animation runs and true otherwise, whichever way the header moved.
     */
    override var isHeaderShown: Boolean = true

    /**
     * Empty until onViewCreated has created the adapter.
     */
    override val authors: List<Target>
        get() = authorsAdapter?.items ?: emptyList()

    private var topOffset = 0f
    private var bottomOffset = 0f
    /**
     * Replaced with the theme's actionBarSize in onViewCreated; 56dp applies only if that read
     * yields null.
     */
    private var headerHeight = Screen.dp(56)
    private var headerAnimator: ViewPropertyAnimator? = null
    private var arrowAnimator: ViewPropertyAnimator? = null
    private var authorsAdapter: PostingAuthorsAdapter? = null
    override var presenter: PostingContractsPresenter? = null

    override fun collapseHeader() {
        // Moves the header up by the sum of both offsets and the header height; with offsets 10
        // and 6 and a height of 56 it moves up 72 px.
        headerAnimator = headerView?.animate()
                ?.setDuration(250)
                ?.setInterpolator(hideInterpolator)
                ?.setListener(hideAuthorsLayoutAnimatorListener)
                ?.translationYBy(-(topOffset + bottomOffset + headerHeight))
                ?.withLayer()
        headerAnimator?.start()

        // The arrow turns from 180 to 360 degrees, a half turn back to a look matching rotation 0.
        arrowView?.rotation = 180f
        arrowAnimator = arrowView?.animate()
                ?.setDuration(250)
                ?.rotation(360f)
                ?.withLayer()
        arrowAnimator?.start()


        // Adds 16dp of side padding to the list container while the header is collapsed;
        // expandHeader removes it.
        listContainer?.setPaddings(left = Screen.dp(16), right = Screen.dp(16))
    }

    override fun expandHeader() {
        // Setting y first gives the slide a fixed start. With topOffset 10 and height 56, y goes
        // from -10 to 56; bottomOffset is not part of this distance.
        headerView?.y = -topOffset
        headerAnimator = headerView?.animate()
                ?.setDuration(250)
                ?.setInterpolator(showInterpolator)
                ?.setListener(showAuthorsLayoutAnimatorListener)
                ?.translationYBy(topOffset + headerHeight)
                ?.withLayer()
        headerAnimator?.start()

        arrowView?.rotation = 0f
        arrowAnimator = arrowView?.animate()
                ?.setDuration(250)
                ?.rotation(180f)
                ?.withLayer()
        arrowAnimator?.start()

        listContainer?.setPaddings(left = 0, right = 0)
    }

    /**
     * Cancelling runs the listeners' onAnimationCancel, so isHeaderShown becomes true, and a
     * cancelled collapse also leaves the header hidden.
     */
    override fun resetAnimations() {
        headerAnimator?.cancel()
        arrowAnimator?.cancel()
        headerView?.y = -topOffset
        arrowView?.rotation = 0f
    }

    override fun reloadAuthors() {
        authorsList?.reload()
    }

    /**
     * Only the authors toggle is locked; the close and action buttons keep working.
     */
    override fun lockAuthorsToggle() {
        arrowView?.setVisible(false)
        authorsButton?.isClickable = false
    }

    override fun showUserInfo() {
        // Non-safe cast: titleView must exist and have FrameLayout params here, or this throws.
        val lp = titleView?.layoutParams as FrameLayout.LayoutParams
        lp.gravity = Gravity.BOTTOM
        // Lifts the title by half the header height, for example 28 px for a 56 px header.
        lp.bottomMargin = headerHeight / 2
        titleView?.layoutParams = lp
        infoView?.setVisible(true)
        closeButton?.isEnabled = true
    }

    override fun getAuthorsListView(): RecyclerPaginatedView? = authorsList

    override fun onViewCreated(root: View) {
        // Dimensions come back in pixels, and 0 is used if the context is missing.
        topOffset = root.context?.resources?.getDimension(R.dimen.posting_header_title_top_offset) ?: 0f
        bottomOffset = root.context?.resources?.getDimension(R.dimen.posting_header_title_bottom_offset) ?: 0f
        headerHeight = root.context?.readAttrValue(android.R.attr.actionBarSize) ?: Screen.dp(56)

        // onViewCreated cannot run without a presenter, because the adapter needs it as its
        // selection listener.
        val presenter = presenter
                ?: throw TypeCastException("null cannot be cast to non-null type com.vk.newsfeed.posting.viewpresenter.header.OnAuthorSelectListener")
        authorsAdapter = PostingAuthorsAdapter(presenter)
        authorsButton = root.findViewById(R.id.container)
        authorsButton?.setOnClickListener(this)
        headerView = root.findViewById(R.id.post_info)
        titleView = root.findViewById(R.id.full_name)
        infoView = root.findViewById(R.id.user_info)
        avatarView = root.findViewById(R.id.avatar)
        arrowView = root.findViewById(R.id.open_close_authors_in_top)
        authorsList = root.findViewById(R.id.recycler_view)
        hintView = root.findViewById(R.id.sharing_hint)
        listContainer = root.findViewById(R.id.authorsListContainer)
        root.findViewById<View>(R.id.posting_close_button).setClickListener(this)
        closeButton = root.findViewById(R.id.close_sharing_choose)
        closeButton?.setClickListener(this)
        authorsList?.let {
            it.configureLayout(AbstractPaginatedView.LayoutType.LINEAR).apply {
                // Orientation 0 makes the linear list horizontal.
                setOrientation(0)
                build()
            }
            it.setAdapter(authorsAdapter)
            it.setSwipeRefreshEnabled(false)
            // Adds 4dp of space at the list's boundaries.
            it.recyclerView.addItemDecoration(BoundariesSpacesItemDecoration(0, Screen.dp(4f), true))
        }

        // Called last, so the presenter finds every view and the adapter ready.
        presenter.onStart()
    }

    override fun setTarget(target: Target) {
        // Marks the target as selected in the list, then mirrors it in the header's avatar and
        // name.
        authorsAdapter?.selectTarget(target)
        avatarView?.load(target.photoUrl)
        titleView?.text = target.name

        // Applies only when the title sits in a LinearLayout. Weight 1 with wrap_content lets the
        // name take the spare width, and assigning the params again requests a new layout.
        val lp = titleView?.layoutParams as? LinearLayout.LayoutParams
        lp?.let {
            it.weight = 1f
            it.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        if (titleView != null && lp != null) titleView?.layoutParams = lp
    }

    override fun removeTarget(target: Target) {
        authorsAdapter?.remove(target)
    }

    override fun setAuthorsButtonVisible(visible: Boolean, animated: Boolean) {
        if (animated) {
            // The animated path passes the target visibility and shortAnimTime to
            // V.setVisibilityAnimated; hiding uses GONE, so the button frees its space.
            V.setVisibilityAnimated(authorsButton, if (visible) View.VISIBLE else View.GONE, true, shortAnimTime)
        } else {
            authorsButton?.setVisible(visible)
        }
    }

    override fun setHintVisible(visible: Boolean, animated: Boolean) {
        if (animated) {
            V.setVisibilityAnimated(hintView, if (visible) View.VISIBLE else View.GONE, true, shortAnimTime)
        } else {
            hintView?.setVisible(visible)
        }
    }

    override fun setCloseButtonEnabled(enabled: Boolean, animated: Boolean) {
        // Only when going from disabled to enabled with animation is the button shown as pressed
        // for 250 ms, a short flash that marks the change.
        if (closeButton?.isEnabled == false && enabled && animated) {
            closeButton?.isPressed = true

            closeButton?.postDelayed({
                closeButton?.isPressed = false
            }, 250)
        }

        closeButton?.isEnabled = enabled
        // Tint attribute for the enabled and the disabled state
        closeButton?.setImageTintAttr(if (enabled) R.attr.accent else R.attr.icon_secondary)
    }

    /**
     * The presenter is stopped before the views are dropped. The adapter and animators keep their
     * references.
     */
    override fun onDestroyView() {
        presenter?.onStop()
        closeButton = null
        arrowView = null
        authorsButton = null
        headerView = null
        avatarView = null
        titleView = null
        authorsList = null
        hintView = null
        listContainer = null
    }

    override fun onClick(v: View?) {
        // Clicks are sent by view id: the posting close button closes, close_sharing_choose is the
        // action button, and container toggles the author list.
        when (v?.id) {
            R.id.posting_close_button -> {
                presenter?.onCloseClick()
            }
            R.id.close_sharing_choose -> presenter?.onActionButtonClick()
            R.id.container -> presenter?.onAuthorsButtonClick()
        }
    }
}
