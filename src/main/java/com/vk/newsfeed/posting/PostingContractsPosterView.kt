/*
 * Describes the poster view that the poster presenter drives, with the presenter held in a
 * nullable property. The view binds its widgets from a root View, shows or hides the background
 * pager, and takes the text, colours, font, hint, constants and length limit. Backgrounds can be
 * set all at once, picked one at a time, or scrolled by a dx, dy offset.
 */
package com.vk.newsfeed.posting

import android.content.Context
import android.view.View
import android.widget.EditText
import com.vk.dto.newsfeed.entries.Poster
import com.vk.newsfeed.posting.dto.PosterBackground

/** The composer's poster: the text over a background picked from a pager. */
interface PostingContractsPosterView : PostingChildView<PostingContractsPosterPresenter> {
    var presenter: PostingContractsPosterPresenter?

    fun bindViews(root: View)
    /**
     * The PostingChildView hook goes straight to bindViews, so implementers bind their widgets
     * there.
     */
    override fun onViewCreated(view: View) = bindViews(view)

    fun hideSuggestions()
    fun getSelectionStart(): Int
    fun clearFocus()
    fun getBackgroundIndex(): Int
    fun scrollBackgroundViews(dx: Float, dy: Float)
    fun applyBackground(visible: Boolean, animated: Boolean, callback: (() -> Unit)?)
    fun setBackground(background: PosterBackground)
    fun setBackgrounds(list: List<PosterBackground>)
    fun setTextColor(color: Int)
    fun setHintColor(color: Int)
    fun setPosterConstants(constants: Poster.Constants)
    fun setFontName(name: String)
    fun setPosterBackgroundId(backgroundId: Int, ownerId: Int, animate: Boolean)
    fun setHint(hint: String)
    fun setText(text: CharSequence)
    fun getEditText(): EditText
    fun getContext(): Context
    fun setMaxLength(maxLength: Int)
    fun getTextValue(): CharSequence
    fun hideBackgrounds()
    fun showBackgrounds()
    fun setBackgroundText(ownerId: Int, text: String)
}
