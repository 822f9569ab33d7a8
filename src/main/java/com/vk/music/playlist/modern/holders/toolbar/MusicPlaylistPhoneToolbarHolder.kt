/*
 * Drives the phone toolbar of a playlist screen: a collapsing app bar with a cover, a gradient, a
 * header info block and a compact title that fades in once the bar is collapsed. The init block
 * finds the views, adds an options menu item that stays disabled until bindData sees completed
 * loading, and registers two listeners. App bar offset changes set the gradient alpha, fade the
 * shadow and title, and resize the offset helper. The window insets listener stores the top inset
 * in scrollOffset, which those offset calculations read. Orientation decides the bar state:
 * portrait starts expanded, landscape is locked collapsed.
 */
package com.vk.music.playlist.modern.holders.toolbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.Configuration
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.NonBouncedAppBarLayout
import com.google.android.material.appbar.NonBouncedAppBarShadowView
import com.google.android.material.appbar.NonBouncedCollapsingToolbarLayout
import com.vk.core.extensions.setTopMargin
import com.vk.core.ui.IdClickListener
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.getDimenPx
import com.google.android.material.appbar.AppBarLayout
import com.vk.dto.music.Playlist
import com.vk.extensions.findView
import com.vk.extensions.findViewAndApply
import com.vk.music.artists.MusicAppBarOffsetHelper
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.modern.PlaylistScreenData
import com.vk.music.playlist.modern.h.MusicPlaylistToolbarViewHolder
import com.vk.music.playlist.modern.holders.header.MusicPlaylistHeaderInfoHolder
import com.vk.music.view.ThumbsImageView
import com.vkontakte.android.R

class MusicPlaylistPhoneToolbarHolder(view: View, model: PlayerModel, playlistProvider: () -> Playlist?, recyclerView: RecyclerView, private val listener: IdClickListener<*>) :
    MusicPlaylistToolbarViewHolder(view), Themable {
    /**
     * The helper is resized on every offset change and also receives the top inset from the insets
     * listener.
     */
    private val appBarOffsetHelper = MusicAppBarOffsetHelper(view.context, view.context.getDimenPx(R.dimen.music_playlist_tracks_header_inset_height), emptyList())
    private val collapsedTitle: TextView
    private val coverImage: ThumbsImageView
    private val gradientView: View
    private val headerInfoHolder: MusicPlaylistHeaderInfoHolder
    private val overlayImage: ThumbsImageView
    private val recyclerView: RecyclerView
    private val appBar: NonBouncedAppBarLayout
    private val toolbar: Toolbar

    private val appBarShadow: NonBouncedAppBarShadowView
    private val optionsMenuItem: MenuItem
    /**
     * Top system window inset from the latest insets pass; it stays zero until insets arrive, so
     * until then the title threshold is the full scroll range.
     */
    private var scrollOffset: Int = 0

    init {
        this.recyclerView = recyclerView
        toolbar = view.findViewAndApply<Toolbar>(R.id.toolbar) { toolbarView ->
            toolbarView.setNavigationContentDescription(toolbarView.context.getString(R.string.back))
            toolbarView.setNavigationIcon(VKThemeHelper.tintedDrawable(R.drawable.ic_back_black_28, R.attr.icon_secondary))
            toolbarView.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The back press is not handled here; it is passed to the listener under a
                    // fixed id.
                    listener.onIdClick(16908332)
                }
            })
        }
        // The title starts hidden and is shown only by the scroll fade or by the landscape
        // collapsed state.
        collapsedTitle = view.findViewAndApply<TextView>(R.id.collapsed_title) { textView ->
            textView.alpha = 0.0f
        }
        // The item is added in code with an empty title, and updateContentDescription gives it its
        // accessible label.
        val menuItem = toolbar.menu.add(0, R.id.menu_options, 0, "")
        menuItem.icon = VKThemeHelper.tintedDrawable(R.drawable.ic_more_shadow_28, R.attr.icon_secondary)
        menuItem.setShowAsAction(2)
        menuItem.setOnMenuItemClickListener { listener.onIdClick(R.id.show_options); true }
        // The item stays disabled until bindData receives data whose loading has completed.
        menuItem.isEnabled = false
        optionsMenuItem = menuItem
        appBarShadow = view.findView<NonBouncedAppBarShadowView>(R.id.app_bar_shadow)
        headerInfoHolder =
            MusicPlaylistHeaderInfoHolder(view, listener, playlistProvider, model, false)
        gradientView = view.findView<View>(R.id.gradient_view)
        coverImage = view.findView<ThumbsImageView>(R.id.playlist_cover)
        overlayImage = view.findView<ThumbsImageView>(R.id.playlist_cover_overlay)
        // The scrim is cleared and the bar made transparent so the cover and gradient stay visible
        // while the bar collapses.
        view.findViewById<NonBouncedCollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setContentScrim(null)
        val nonBouncedAppBarLayout = view.findViewById<NonBouncedAppBarLayout>(R.id.app_bar)
        nonBouncedAppBarLayout.setBackgroundColor(Color.TRANSPARENT)
        nonBouncedAppBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                val totalScrollRange = appBarLayout.totalScrollRange
                // The height is scroll range plus toolbar height plus top inset, for example 600 +
                // 100 + 60 = 760 px.
                appBarOffsetHelper.setHeight(appBarLayout.totalScrollRange + toolbar.height + scrollOffset)
                updateGradientAlpha(totalScrollRange, toolbar.height, offset)
                updateViewsForScroll(offset, totalScrollRange)
            }
        })
        this.appBarOffsetHelper.attachTo(nonBouncedAppBarLayout)
        appBar = nonBouncedAppBarLayout
        // Sets the initial state from the current orientation; onConfigurationChanged reapplies it
        // later.
        applyCollapsedState(isPortrait(appBar.context.resources.configuration))
        ViewCompat.setOnApplyWindowInsetsListener(view, object : OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(v: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
                // Stored for the offset listener and for the title visibility threshold in
                // updateViewsForScroll.
                scrollOffset = windowInsetsCompat.systemWindowInsetTop
                overlayImage.setTopMargin(Screen.dp(41) + windowInsetsCompat.systemWindowInsetTop)
                toolbar.setTopMargin(windowInsetsCompat.systemWindowInsetTop)
                coverImage.setMinimumHeight(Screen.dp(256) + windowInsetsCompat.systemWindowInsetTop)
                appBarOffsetHelper.applyTopInset(appBar, scrollOffset)
                // The insets are consumed here so child views do not apply the same top inset a
                // second time.
                return windowInsetsCompat.consumeSystemWindowInsets()
            }
        })
    }

    /**
     * Fades to the target alpha and writes that alpha directly when the animation ends;
     * setListener replaces any listener already set on this view's animator.
     */
    private fun animateAlpha(viewPropertyAnimator: ViewPropertyAnimator, alpha: Float, view: View): ViewPropertyAnimator {
        return viewPropertyAnimator.alpha(alpha).setDuration(120).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                view.alpha = alpha
            }
        })
    }

    private fun updateGradientAlpha(totalScrollRange: Int, toolbarHeight: Int, offset: Int) {
        // The offset is zero when fully expanded and grows negative while collapsing, so with a
        // range of 600, a toolbar of 100 and an offset of -250 the alpha is 250 / 500 = 0.5.
        gradientView.alpha = (-offset).toFloat() / (totalScrollRange - toolbarHeight).toFloat()
    }

    private fun animateViewAlpha(view: View, alpha: Float, duration: Long) {
        val animate: ViewPropertyAnimator = view.animate()
        // The duration passed in overrides the 120 ms set by animateAlpha.
        animateAlpha(animate, alpha, view).setDuration(duration).start()
    }

    private fun updateContentDescription(playlist: Playlist) {
        if (playlist.isAlbum()) {
            MenuItemCompat.setContentDescription(optionsMenuItem, getContext().getString(R.string.playlist_edit_description))
        } else {
            MenuItemCompat.setContentDescription(optionsMenuItem, getContext().getString(R.string.playlist_share))
        }
    }

    private fun isPortrait(configuration: Configuration?): Boolean {
        return configuration != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    private fun updateViewsForScroll(offset: Int, totalScrollRange: Int) {
        // With a range of 600 and an inset of 60, the title and shadow appear once the bar has
        // scrolled 540 px or more.
        val titleShouldBeVisible = Math.abs(offset) >= totalScrollRange - scrollOffset
        val alpha = if (titleShouldBeVisible) 1f else 0f
        // The views fade in over 100 ms but are hidden immediately.
        val duration = if (titleShouldBeVisible) 100L else 0L
        animateViewAlpha(appBarShadow, alpha, duration)
        animateViewAlpha(collapsedTitle, alpha, duration)
    }

    private fun applyCollapsedState(portrait: Boolean) {
        // Portrait expands the bar without animation and allows expanding; landscape collapses it
        // and blocks expanding, with the title fully shown.
        appBar.setExpanded(portrait, false)
        appBar.setExpandingBlocked(!portrait)
        collapsedTitle.alpha = if (portrait) 0.0f else 1.0f
        // Scrolling is stopped and the list jumps to the top so the list position matches the
        // newly set bar state.
        recyclerView.stopScroll()
        recyclerView.stopNestedScroll()
        val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0)
        }
    }

    override fun bindData(data: PlaylistScreenData) {
        collapsedTitle.setText(if (data.playlist.isAlbum()) R.string.playlist_my else R.string.playlist_of)
        // Options stay disabled while loading is incomplete, but they are always made visible
        // again after onLayoutChanged hid them.
        optionsMenuItem.isEnabled = data.isLoadingCompleted
        optionsMenuItem.isVisible = true
        // The header info holder is bound with position 0.
        headerInfoHolder.bind(data, 0)
        updateContentDescription(data.playlist)
    }

    override fun onStart() {
        headerInfoHolder.onStart()
    }

    override fun onStop() {
        headerInfoHolder.onStop()
    }

    override fun refreshData() {
        // Rebinds with the current data kept by the base holder; nothing happens when there is
        // none.
        val data: PlaylistScreenData? = currentTrack
        if (data != null) {
            bindData(data)
        }
    }

    override fun onLayoutChanged() {
        super.onLayoutChanged()
        // The options item is hidden after any layout change, and bindData makes it visible
        // again.
        optionsMenuItem.isVisible = false
    }
    override fun onConfigurationChanged(configuration: Configuration) {
        applyCollapsedState(isPortrait(configuration))
    }

    /**
     * Applying a theme does the same work as a theme change.
     */
    override fun applyTheme() = onThemeChanged()

    override fun onThemeChanged() {
        optionsMenuItem.icon = VKThemeHelper.tintedDrawable(R.drawable.ic_more_shadow_28, R.attr.icon_secondary)
        toolbar.navigationIcon = VKThemeHelper.tintedDrawable(R.drawable.ic_back_black_28, R.attr.icon_secondary)
        headerInfoHolder.onThemeChanged()
    }
}
