/*
 * Shows an artist page's collapsing app bar, filled from the artist section of a
 * MusicSectionsModel: title, genres, blurred cover, play button and a share menu item. Listeners
 * for sections, player and activity lifecycle are registered in onAttachedToWindow and removed in
 * onDetachedFromWindow. bindSection runs on attach and whenever a load starts, and it sets
 * artistSection, which the play click and player callbacks read. An offset listener fades the play
 * button, genres and icon top layers as the bar collapses, and it updates scrimVisible, which
 * decides the status bar style.
 */
package com.vk.music.artists

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.image.graphics.postprocessors.blur.BlurTransform
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.extensions.clickable
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.Font
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.DrawableUtils
import com.vk.core.util.Screen
import com.vk.core.util.getAttrColor
import com.vk.core.util.getDimensionPixelSize
import com.vk.core.util.toActivity
import com.vk.core.widget.LifecycleHandler
import com.vk.core.widget.LifecycleListener
import com.vk.dto.music.Section
import com.vk.extensions.setLightStatusBar
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.music.player.PlayerModel
import com.vk.music.sections.MusicSectionsModel
import com.vk.sharing.Sharing
import com.vk.sharing.action.Actions
import com.vk.sharing.attachment.Attachments

/**
 * With compactMode set, the header has no back navigation, starts collapsed, and skips binding the
 * cover, genres and play button visibility.
 */
@SuppressLint("ViewConstructor")
class MusicArtistHeaderContainer(
    fragment: FragmentImpl,
    private val sectionsModel: MusicSectionsModel,
    private val compactMode: Boolean
) : AppBarLayout(fragment.requireContext()), Themable {

    private val headerImage: VKImageView
    private val headerBackground: View
    private val genresView: TextView
    private val collapsingLayout: CollapsingToolbarLayout

    /**
     * Stays null until bindSection finds exactly one artist section, so play clicks and
     * onPlayerStopped do nothing before that.
     */
    private var artistSection: Section? = null
    private var backgroundView: ImageView? = null

    /**
     * Starts true and is recomputed only on a light theme; applyStatusBarStyle asks for a light
     * status bar when it is false.
     */
    private var scrimVisible = true

    private var shareItem: MenuItem? = null

    /**
     * Bottom layers of the toolbar icons; applyTheme retints them.
     */
    private val primaryBackIcon = ContextCompat.getDrawable(context, R.drawable.ic_back_outline_28)!!.apply {
        if (MilkshakeHelper.isEnabled()) setTint(context.getAttrColor(R.attr.secondary_alpha))
    }
    private val primaryMoreIcon = ContextCompat.getDrawable(context, R.drawable.ic_more_vertical_24)!!.apply {
        if (MilkshakeHelper.isEnabled()) setTint(context.getAttrColor(R.attr.secondary_alpha))
    }

    /**
     * Top layers drawn over the primary icons; the offset listener tints them white with alpha
     * falling as the bar collapses, so the primary tint shows through when collapsed.
     */
    private val secondaryBackIcon = ContextCompat.getDrawable(context, R.drawable.ic_back_outline_28)!!
    private val secondaryMoreIcon = ContextCompat.getDrawable(context, R.drawable.ic_more_vertical_24)!!

    /**
     * Gives only the RGB for the fading secondary tint; the alpha comes from the scroll offset.
     */
    private val titleColor = Color.WHITE

    /**
     * Assigned in onAttachedToWindow, so detach must follow an attach.
     */
    lateinit private var lifecycleHandler: LifecycleHandler
    /**
     * Reapplies the status bar style on resume so that it matches the current scrimVisible.
     */
    private val lifecycleListener = object : LifecycleListener() {
        override fun onActivityResumed(activity: Activity) {
            applyStatusBarStyle()
        }
    }

    private val playIcon = DrawableUtils.tint(context, R.drawable.ic_play_24, R.color.black)

    /**
     * Every callback sets the play icon; onPlayerStopped does so only once a section is bound.
     */
    private val playerListener = object : PlayerModel.ModelListener.ModelListenerAdapter() {
        override fun onPlayerStarted(model: PlayerModel) {
            backgroundView?.setImageDrawable(playIcon)
        }

        override fun onPlayerStopped(model: PlayerModel) {
            if (artistSection != null) {
                backgroundView?.setImageDrawable(playIcon)
            }
        }

        override fun onPlayerResumed(model: PlayerModel) {
            backgroundView?.setImageDrawable(playIcon)
        }
    }

    /**
     * A load start rebinds the header and a load error hides sharing; refresh errors and load
     * finish are ignored.
     */
    private val sectionsListener = object : MusicSectionsModel.MusicSectionsListener {
        override fun onLoadStarted(model: MusicSectionsModel) {
            bindSection()
        }

        override fun onRefreshError(model: MusicSectionsModel, error: VKApiExecutionException) {}

        override fun onLoadFinished(model: MusicSectionsModel) {}

        override fun onLoadError(model: MusicSectionsModel, error: VKApiExecutionException) {
            shareItem?.isVisible = false
        }
    }

    /**
     * Обновляет статус бар по значению [scrimVisible]
     */
    private fun applyStatusBarStyle() {
        // Runs only with Milkshake on and not on tablets; post defers the change, and nothing
        // happens if the context has no activity.
        if (MilkshakeHelper.isEnabled() && !Screen.isTablet()) {
            post {
                val activity = context.toActivity()
                if (activity != null) {
                    val window = activity.window
                    activity.setLightStatusBar(window.decorView, !scrimVisible)
                }
            }
        }
    }

    init {
        // Inflating with this as root attaches the children, so the findViewById calls below
        // resolve.
        LayoutInflater.from(context).inflate(R.layout.music_artist_header_view, this)

        headerImage = findViewById(R.id.header_view)
        headerBackground = findViewById(R.id.artist_header_background)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        if (!compactMode) {
            // LayerDrawable draws the primary icon first and the secondary icon over it.
            toolbar.navigationIcon = LayerDrawable(arrayOf(primaryBackIcon, secondaryBackIcon))
            toolbar.setNavigationContentDescription(R.string.back_button)
            toolbar.setNavigationOnClickListener { fragment.finish() }
        }
        toolbar.overflowIcon = LayerDrawable(arrayOf(primaryMoreIcon, secondaryMoreIcon))
        // Hidden until bindSection finds an artist section, and hidden again on a load error.
        shareItem = toolbar.menu.add(R.string.share).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            setOnMenuItemClickListener {
                // With zero or several artist sections nothing is shared, yet the click is still
                // reported as handled.
                sectionsModel.sections.orEmpty().singleOrNull { it.type == Section.Type.artist }?.let { section ->
                    val builder = Sharing.from(toolbar.context)
                    builder.withAttachment(Attachments.of(section.artist))
                    builder.withActions(Actions.of(section.artist))
                    builder.share()
                }
                true
            }
            isVisible = false
        }

        genresView = findViewById(R.id.header_genres_view)
        backgroundView = findViewById<ImageView>(R.id.header_playable_view).apply {
            clickable {
                // Clicks before a section is bound are ignored.
                val section = artistSection ?: return@clickable
                sectionsModel.playTrackInSection(section, null, false)
            }
        }

        val collapsedTitleColor = if (MilkshakeHelper.isEnabled()) {
            context.getAttrColor(R.attr.header_tint)
        } else {
            Color.WHITE
        }

        collapsingLayout = findViewById(R.id.collapsing_layout)
        // The scrim fades over 300 ms.
        collapsingLayout.scrimAnimationDuration = 300L
        collapsingLayout.setExpandedTitleTypeface(Font.titleTypeface())
        collapsingLayout.setCollapsedTitleTypeface(Font.titleTypeface())
        collapsingLayout.setCollapsedTitleTextColor(collapsedTitleColor)
        if (compactMode) {
            // Starts collapsed without animation.
            setExpanded(false, false)
        }
        addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // verticalOffset runs from 0 when expanded to -totalScrollRange when collapsed;
                // with a range of 400 and an offset of -100, alpha is 0.75, and it is 0 when fully
                // collapsed.
                val alpha = 1f + verticalOffset.toFloat() / appBarLayout.totalScrollRange

                // fix status bar color
                if (!VKThemeHelper.isDarkTheme()) {
                    val height = collapsingLayout.height
                    val totalScrollRange = appBarLayout.totalScrollRange
                    val visibleHeightTrigger = collapsingLayout.scrimVisibleHeightTrigger
                    // Equivalent to height + verticalOffset > trigger, meaning the visible height
                    // is still above the trigger. With height 600, range 400 and trigger 300,
                    // offset -250 gives 350 (true) and offset -350 gives 250 (false).
                    val newScrimVisible = appBarLayout.totalScrollRange + verticalOffset > visibleHeightTrigger - (height - totalScrollRange)
                    // The status bar is restyled only when the value flips, not on every offset.
                    if (scrimVisible != newScrimVisible) {
                        scrimVisible = newScrimVisible
                        applyStatusBarStyle()
                    }
                }

                backgroundView?.setAlpha(alpha)
                genresView.setAlpha(alpha)

                // At alpha 0.75 this gives white with alpha 191.
                val color = Color.argb((alpha * 255).toInt(), Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor))
                secondaryBackIcon.setTint(color)
                secondaryMoreIcon.setTint(color)
            }
        })
    }

    private fun bindSection() {
        // Acts only when exactly one artist section exists; otherwise the header and share item
        // stay as they were.
        sectionsModel.sections?.singleOrNull { it.type == Section.Type.artist }?.let { section ->
            shareItem?.isVisible = true

            val artist = section.artist
            // Genre names are joined with ", ", and null names become empty. The result is empty
            // when there is no artist or no genres, which selects the short bottom margin.
            val genreId = artist?.genres?.joinToString(transform = { it.name.orEmpty() }).orEmpty()
            val bottomMarginDp = if (genreId.isEmpty()) {
                R.dimen.music_artist_collapsing_bottom_margin_short
            } else {
                R.dimen.music_artist_collapsing_bottom_margin
            }

            val collapsingLayoutContext = collapsingLayout.context
            collapsingLayout.expandedTitleMarginBottom = collapsingLayoutContext.getDimensionPixelSize(bottomMarginDp)

            artistSection = section
            collapsingLayout.title = artist?.name

            backgroundView?.setImageDrawable(playIcon)

            if (!compactMode) {
                backgroundView?.setVisibility(View.VISIBLE)

                // With a cover, the image is blurred over the wrapped background color; without
                // one, that color fills the header background instead.
                if (artist != null && artist.image != null) {
                    headerImage.postprocessor = BlurTransform(75, ContextCompat.getColor(context,
                        R.color.highlighted_background_wrapped))
                } else {
                    headerBackground.setBackground(ContextCompat.getDrawable(context,
                        R.color.highlighted_background_wrapped))
                }
                // The URL is picked for the header's current width and loaded only if every step
                // is non-null.
                artist?.image?.getImageByWidth(headerImage.width)?.url?.let(headerImage::load)

                genresView.text = genreId
            }

            // Runs after the VISIBLE set above, so an empty section (count 0) still ends with the
            // play button hidden.
            backgroundView?.setVisible(section.count > 0)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        sectionsModel.addListener(sectionsListener)
        sectionsModel.playerModel.addModelListener(playerListener)

        // Binds at once so that data loaded before attach is shown without waiting for a new load.
        bindSection()

        // The !! throws if the context does not resolve to an activity.
        lifecycleHandler = LifecycleHandler.install(context.toActivity()!!)
        lifecycleHandler.addListener(lifecycleListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Mirrors the registrations made in onAttachedToWindow.
        sectionsModel.removeListener(sectionsListener)
        sectionsModel.playerModel.removeModelListener(playerListener)

        lifecycleHandler.removeListener(lifecycleListener)
    }

    override fun applyTheme() {
        // Unlike the field initializers, this tints the primary icons whether or not Milkshake is
        // on.
        val primaryTintColor = context.getAttrColor(R.attr.secondary_alpha)
        primaryBackIcon.setTint(primaryTintColor)
        primaryMoreIcon.setTint(primaryTintColor)

        // Same rule as the collapsed title color chosen in init.
        val titleColor = if (MilkshakeHelper.isEnabled()) {
            context.getAttrColor(R.attr.header_tint)
        } else {
            Color.WHITE
        }
        collapsingLayout.setCollapsedTitleTextColor(titleColor)
    }

    companion object

}
