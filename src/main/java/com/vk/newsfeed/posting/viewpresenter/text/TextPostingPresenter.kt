/*
 * Binds the composer's EditText to the posting presenter. onStart attaches a mentions helper and
 * fills the field with the saved message. Unless text watching is off, every edit goes through the
 * helper and back to the presenter as formatted text. The view's text-watcher callbacks are
 * forwarded to the helper's before, on and after hooks, and the helper reports the mention state
 * at the cursor through the MentionSuggestViewer methods, which forward queries or closes to the
 * presenter's mention controller. The formatter and the enabled flag are cached in fields, so
 * settings made before onStart are applied when the helper is created.
 */
package com.vk.newsfeed.posting.viewpresenter.text

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import com.vk.mentions.MentionFormatter
import com.vk.mentions.MentionSuggestViewer
import com.vk.mentions.MentionSpanProvider
import com.vk.mentions.MentionsEditTextHelper
import com.vk.mentions.utils.DefaultMentionSpanProvider
import com.vk.newsfeed.posting.PostingContractsTextPostingPresenter
import com.vk.newsfeed.posting.PostingContractsTextPostingView
import com.vk.newsfeed.posting.PostingPresenter

/**
 * The presenter of the composer's text field: keeps the post's message in step with the field,
 * with its mentions written in markup, and hands mention queries to the suggestions sheet.
 */
class TextPostingPresenter(
    private val presenter: PostingPresenter,
    private val view: PostingContractsTextPostingView,
) : PostingContractsTextPostingPresenter, MentionSuggestViewer {

    /**
     * Exists only between onStart and onStop. Every use is null-safe, so text calls outside that
     * window skip mention handling.
     */
    private var mentionsHelper: MentionsEditTextHelper? = null
    private var spanProvider: MentionSpanProvider<*>? = null
    /**
     * Kept so that a formatter set before onStart is applied to the helper when onStart creates
     * it.
     */
    private var formatter: MentionFormatter? = null
    private var mentionsEnabled = true
    /**
     * When false, edits are neither parsed for mentions nor copied into the presenter's message.
     */
    private var textWatchEnabled = true
    /**
     * The message as it stood at start. isTextChanged compares the current formatted text against
     * it.
     */
    private var initialText = ""

    override fun onStart() {
        val editText = view.requireEditText()
        val provider = DefaultMentionSpanProvider(editText.context)
        spanProvider = provider
        mentionsHelper = MentionsEditTextHelper(editText, this, provider).also {
            formatter?.let(it::setFormatter)
            it.setEnabled(mentionsEnabled)
        }
        // Captured after the helper is attached. An empty message leaves the field untouched.
        initialText = presenter.getMessage()
        if (initialText.isNotEmpty()) view.setText(initialText)
    }

    override fun onStop() {
        mentionsHelper = null
    }

    override fun isMentionsEnabled(): Boolean = mentionsEnabled

    override fun isTextChanged(): Boolean = getTextString() != initialText

    override fun requestFocus() = view.requestEditFocus()

    override fun focusText() {
        view.requestEditFocus()
        view.moveCursorToEnd()
    }

    override fun clearFocus() = view.clearFocus()

    override fun showKeyboard() = view.showKeyboard()

    override fun setText(text: CharSequence?) = view.setText(text)

    override fun setEditable(text: Editable?) {
        if (!textWatchEnabled) return
        mentionsHelper?.afterTextChanged(text)
        // The presenter receives the formatted text, so mentions reach it as markup rather than as
        // display names.
        presenter.setMessage(getTextString())
    }

    override fun setHint(hint: String?) {
        view.requireEditText().hint = hint
    }

    override fun setSpellCheck(isEnabled: Boolean) {
        val editText = view.requireEditText()
        // Clearing TYPE_TEXT_FLAG_NO_SUGGESTIONS turns suggestions on and setting it turns them
        // off. All other inputType bits are kept as they are.
        editText.inputType = if (isEnabled) editText.inputType and InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS.inv()
        else editText.inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

    override fun setMaxLength(maxSize: Int) {
        // Replaces any existing input filters with this single length filter.
        view.requireEditText().filters = arrayOf(InputFilter.LengthFilter(maxSize))
    }

    override fun setTextWatchEnabled(isEnabled: Boolean) {
        textWatchEnabled = isEnabled
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        if (textWatchEnabled) mentionsHelper?.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    override fun notifyTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // This is the before-change hook: notifyTextChanged maps to the helper's
        // beforeTextChanged, and onTextChanged above maps to its onTextChanged.
        if (textWatchEnabled) mentionsHelper?.beforeTextChanged(text, start, lengthBefore, lengthAfter)
    }

    override fun clearAll() {
        clearText()
        view.requestEditFocus()
    }

    override fun clearText() {
        view.setText("")
        // Sets the presenter's message directly as well, so it is cleared even when text watching
        // is off and setEditable returns early.
        presenter.setMessage("")
    }

    /** The text as it is sent: mentions written as markup ("[id1|Name]"). */
    override fun getTextString(): String = mentionsHelper?.getFormattedText() ?: view.getText().toString()

    override fun getText(): CharSequence = view.getText()

    /**
     * Uses isBlank, so text made only of whitespace counts as empty.
     */
    override fun isEmpty(): Boolean = view.getText().isBlank()

    override fun insertMention(currentStartMentionIndex: Int, owner: String, isClub: Boolean) {
        // Clubs are mentioned by their negated id, as their spans carry it.
        mentionsHelper?.insertMention(if (isClub) -currentStartMentionIndex else currentStartMentionIndex, owner)
    }

    /**
     * Null until onStart has created the provider.
     */
    override fun getMentionUtils(): MentionSpanProvider<*>? = spanProvider

    override fun setMentionFormatter(formatter: MentionFormatter) {
        this.formatter = formatter
        mentionsHelper?.setFormatter(formatter)
    }

    /** A tap on the text brings the keyboard back in place of the emoji panel. */
    override fun showEmojiPanel() = view.showKeyboard()

    override fun getSelectionStart(): Int = view.requireEditText().selectionStart

    override fun showSuggestions() {
        // The flag is stored as well, so a helper created later in onStart starts in the same
        // state.
        mentionsEnabled = true
        mentionsHelper?.setEnabled(true)
    }

    override fun hideSuggestions() {
        mentionsEnabled = false
        mentionsHelper?.setEnabled(false)
        // Hiding also closes any suggestion sheet that is open.
        presenter.mentionController?.onClose()
    }

    /** The field counts no characters but the length filter's; nothing is shown to hide. */
    override fun hideCounter() = setMaxLength(Int.MAX_VALUE)

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // Suggestions follow a plain cursor, not a range selection.
        if (selStart == selEnd) mentionsHelper?.onCursorMoved(selStart)
    }

    // MentionSuggestViewer: what the mentions helper finds at the cursor goes to the sheet.
    override fun setQuery(query: String) {
        presenter.mentionController?.onQueryChanged(query)
    }

    override fun onNoMentionTyped() {
        // Called when no mention is being typed at the cursor: the sheet goes away.
        presenter.mentionController?.onClose()
    }

    override fun onCursorInMention(spanId: Int) {
        // The cursor stands on a mention already written: nothing to suggest.
        presenter.mentionController?.onClose()
    }

    /**
     * Delegates to the interface's default behaviour, which is held in SuggestViewerDefaults.
     */
    override fun onMentionStartChanged(previousStart: Int?, start: Int) =
        MentionSuggestViewer.SuggestViewerDefaults.defaultMentionStartChanged(this, previousStart, start)
}
