/*
 * Fills in and reveals an empty-result panel for playlist lists inside a scroll view, choosing
 * image, title, subtitle and buttons from a filter code and the playlist owner. showEmptyState
 * writes the text and button state, makes the panel visible, then scrolls it to the bottom. hide
 * and scrollToBottomDelayed only touch the scroll view. The two button helpers each set a label
 * and attach a listener that forwards the button's id to the shared IdClickListener with 0 or 1.
 * Taps are dropped while throttle() reports a locked click.
 */
package com.vk.music.playlist

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.PlaylistOwner
import com.vk.dto.music.getDisplayName
import com.vk.dto.music.getFirstName
import com.vk.dto.music.getGender
import com.vk.extensions.ImageViewExt
import com.vk.extensions.isClickLocked as throttle

/**
 * Each of the four known filter codes rewrites title, subtitle, image and both buttons, so a
 * previous state does not carry over into the next call.
 */
class PlaylistsEmptyFilterResultViewHolder(
    private val scrollView: ScrollView,
    private val imageView: ImageView,
    private val titleView: TextView,
    private val subtitleView: TextView,
    private val primaryButton: TextView,
    private val secondaryButton: TextView
) {

    fun hide() {
        scrollView.visibility = View.GONE
    }

    /**
     * specificEmptyFilter should be one of the companion constants; any other value matches no
     * branch, so the old texts and buttons stay as they were while the panel is still made
     * visible.
     */
    fun showEmptyState(
        specificEmptyFilter: Int,
        playlistOwner: PlaylistOwner?,
        isCurrentUser: Boolean,
        isVideoList: Boolean,
        listener: IdClickListener<Int>
    ) {
        val context = imageView.context
        with(playlistOwner) {
            val name = getDisplayName()
            val firstName = getFirstName()
            // 100 matches neither gender and selects the neutral title
            val ownerSex = if (isCurrentUser) 100 else getGender()
            when (specificEmptyFilter) {
                EMPTY_FILTER_NONE -> {
                    if (isCurrentUser) {
                        titleView.text = context.getString(R.string.music_empty_playlists_owned_self)
                    } else {
                        titleView.text = context.getString(R.string.music_empty_playlists_owned_by, name)
                    }
                    subtitleView.text = context.getString(R.string.music_empty_playlists_content_common)
                    ImageViewExt.setTintedImage(imageView, R.drawable.ic_music_48, R.attr.advertising_ic_tint)
                    showSecondaryButton(primaryButton, listener)
                    if (isCurrentUser) {
                        showPrimaryButton(secondaryButton, listener)
                    } else {
                        secondaryButton.visibility = View.GONE
                    }
                }
                // Here the title and the image come from numeric resource ids rather than named
                // resources.
                EMPTY_FILTER_BY_OWNER -> {
                    if (isCurrentUser) {
                        titleView.text = context.getString(2131888120)
                    } else {
                        titleView.text = context.getString(2131888119, name)
                    }
                    subtitleView.text = context.getString(R.string.music_empty_playlists_content_common)
                    ImageViewExt.setTintedImage(imageView, 2131231546, R.attr.advertising_ic_tint)
                    showSecondaryButton(primaryButton, listener)
                    secondaryButton.visibility = View.GONE
                }
                // isCurrentUser reaches this title only through ownerSex. For other owners, gender
                // 0 picks the male form and 1 the female form, both filled with firstName.
                EMPTY_FILTER_BY_EDIT -> {
                    ImageViewExt.setTintedImage(imageView, R.drawable.ic_music_48, R.attr.advertising_ic_tint)
                    val sbTitle = when (ownerSex) {
                        0 -> context.resources.getString(
                            R.string.music_empty_playlists_by_edit_filter_male,
                            firstName
                        )
                        1 -> context.resources.getString(
                            R.string.music_empty_playlists_by_edit_filter_female,
                            firstName
                        )
                        else -> context.resources.getString(R.string.music_empty_playlists_by_edit_filter_unknown)
                    }
                    titleView.text = sbTitle
                    subtitleView.text = context.getString(R.string.music_empty_playlists_content_by_edit)
                    showSecondaryButton(primaryButton, listener)
                    secondaryButton.visibility = View.GONE
                }
                // Both labels land on primaryButton: the current user gets the play label (click
                // value 0), others get the follow label (click value 1).
                EMPTY_FILTER_BY_SEARCH -> {
                    if (isCurrentUser) {
                        titleView.text = context.getString(R.string.music_empty_playlists_owned_self)
                    } else {
                        titleView.text = context.getString(R.string.music_empty_playlists_owned_by, name)
                    }
                    subtitleView.text = context.getString(2131888125)
                    ImageViewExt.setTintedImage(imageView, R.drawable.ic_music_48, R.attr.advertising_ic_tint)
                    if (isCurrentUser) {
                        showPrimaryButton(primaryButton, listener)
                    } else {
                        showSecondaryButton(primaryButton, listener)
                    }
                    secondaryButton.visibility = View.GONE
                }
            }
            // This runs after the when block, so it overrides the only case that can show
            // secondaryButton: filter NONE for the current user.
            if (isVideoList) {
                secondaryButton.visibility = View.GONE
            }
        }
        scrollView.visibility = View.VISIBLE
        // The scroll is posted to run later on the UI thread, after the visibility change, so it
        // works on the newly shown content.
        scrollView.post {
            scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }

    /**
     * Each call attaches a fresh listener object, replacing any earlier one on the same view.
     */
    private fun showPrimaryButton(textView: TextView, listener: IdClickListener<Int>): TextView {
        return textView.apply {
            visibility = View.VISIBLE
            setText(R.string.music_play)
            setOnClickListener(PrimaryButtonClickListener(listener, this))
        }
    }

    private fun showSecondaryButton(textView: TextView, listener: IdClickListener<Int>): TextView {
        return textView.apply {
            visibility = View.VISIBLE
            setText(R.string.music_toggle_follow)
            setOnClickListener(SecondaryButtonClickListener(listener, this))
        }
    }

    /**
     * This is the same bottom scroll as in showEmptyState, but after a fixed 100 ms delay;
     * repeated calls queue repeated scrolls.
     */
    fun scrollToBottomDelayed() {
        scrollView.postDelayed({
            scrollView.fullScroll(View.FOCUS_DOWN)
        }, 100)
    }

    private class PrimaryButtonClickListener(
        private val listener: IdClickListener<Int>,
        private val view: TextView
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (throttle()) {
                return
            }
            // This reports the captured button's id rather than v's id, with 0 as the second
            // argument.
            listener.onIdClick(view.id, 0)
        }
    }

    private class SecondaryButtonClickListener(
        private val listener: IdClickListener<Int>,
        private val view: TextView
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (throttle()) {
                return
            }
            // The second argument 1 tells the listener the tap came from a view set up by
            // showSecondaryButton.
            listener.onIdClick(view.id, 1)
        }
    }

    companion object {
        /**
         * These values are what callers pass as specificEmptyFilter to pick a when branch.
         */
        const val EMPTY_FILTER_NONE = 0
        const val EMPTY_FILTER_BY_OWNER = 1
        const val EMPTY_FILTER_BY_EDIT = 2
        const val EMPTY_FILTER_BY_SEARCH = 3
    }
}
