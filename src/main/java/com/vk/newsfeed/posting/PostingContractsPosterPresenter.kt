/*
 * Drives the poster editor. It holds the poster's text, selection and mentions, and picks a
 * background from the preview strip by item, by id or by category. Besides its own methods it
 * inherits onStart and onStop, getConstants and the edit field's selection callbacks.
 * PostingPresenter calls onSettingsLoaded on each poster settings load, selectPreviewItem when a
 * strip item is tapped, and requestFocus when the poster button is pressed.
 */
package com.vk.newsfeed.posting

import android.text.Editable
import com.vk.common.view.SelectionChangeEditText
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.Poster
import com.vk.mentions.MentionUtilsProvider
import com.vk.newsfeed.posting.dto.PosterBackground
import com.vk.newsfeed.posting.dto.PosterPreviewItem
import com.vk.newsfeed.posting.dto.PosterSettings
import com.vk.newsfeed.posting.viewpresenter.poster.PosterMentionSpan

/** The presenter of the composer's poster: its text, the chosen background and its category. */
interface PostingContractsPosterPresenter : PostingContractsLifecycle, PostingContractsPosterEditorPresenter, SelectionChangeEditText.SelectionChangeListener {
    fun undo()
    fun getSelectedId(): Int?
    fun getSelectionStart(): Int
    fun hasSettings(): Boolean
    fun onPause()
    fun getSelectedVariant(): Int?
    fun insertMention(itemId: Int, domain: String, groupMention: Boolean)
    fun afterTextChanged(s: Editable?)
    fun onOwnerSelected(owner: Owner)
    fun onPosterLoaded(poster: Poster)
    fun selectBackground(posterPreviewItem: PosterPreviewItem, poster: PosterBackground)
    /**
     * init defaults to false, but color after it has no default, so a positional call passes all
     * three, as PostingPresenter does with (item, false, 0).
     */
    fun selectPreviewItem(posterPreviewItem: PosterPreviewItem, init: Boolean = false, color: Int)
    fun onSettingsLoaded(settings: PosterSettings)
    /**
     * These three take the arguments of Android's TextWatcher in its order: before, during and
     * after a change.
     */
    fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
    fun confirmAction(publish: Boolean, action: () -> Unit)
    fun getSelectionEnd(): Int
    fun onPreviewItemSelected(id: Int, variant: Int)
    fun onOwnerChanged(owner: Owner)
    fun confirmAlternate(publish: Boolean, action: () -> Unit)
    fun insertText(s: String)
    fun getText(): CharSequence
    fun getView(): PostingContractsPosterView
    fun setCursorPosition(lengthLimit: Int)
    fun clearText()
    fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    fun getMentionSpanProvider(): MentionUtilsProvider<PosterMentionSpan>
    fun selectItemById(id: Int)
    fun requestFocus()
    fun setFocused(focused: Boolean)
    fun setText(text: CharSequence?)
    fun getSelectedItemPair(): Pair<PosterPreviewItem, Int>?
    fun selectNextCategory()
    fun getMentionsText(): String?
    fun onBackgroundSelected(id: Int)
    fun onLinkClicked()
}
