/*
 * A text watcher runs on every edit, and mentionStart scans back from the cursor for a "@" that
 * starts a word and is not inside an existing mention. The text from that "@" to the cursor goes
 * to the supplier as the query. insertMention replaces that same range with the name and a space,
 * marks the name with a span, and puts the cursor after the space.
 */
package com.vk.im.ui.utils.mentions

import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.widget.EditText
import com.vk.im.engine.models.Member
import com.vk.im.ui.formatters.linkparser.spans.MentionSpan

/**
 * Watches a text field for a mention being typed ("@" and the start of a name before the cursor)
 * and asks [supplier] for the members to mention; [insertMention] puts the picked member's name in
 * its place, marked with a [MentionSpan] (sent as [id..|name] markup).
 */
class MentionsManager(
    private val editText: EditText,
    private val supplier: MentionSuggestionsSupplier
) {

    /**
     * Set while insertMention edits the text, so the watcher does not treat the inserted name as a
     * new query.
     */
    private var inserting = false

    init {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (!inserting) onTextChanged(s)
            }
        })
    }

    private fun onTextChanged(text: Editable) {
        val start = mentionStart(text)
        if (start >= 0) {
            // The query leaves out the "@", and coerceAtLeast keeps its end from falling before
            // its start. Example: "hi @an" with the cursor at 6 gives start 3 and the query "an".
            supplier.onQuery(text.subSequence(start + 1, editText.selectionEnd.coerceAtLeast(start + 1)).toString())
        } else if (supplier.isMentionsVisible) {
            supplier.onDismiss()
        }
    }

    /** Where the "@" of the mention typed before the cursor is, or -1. */
    private fun mentionStart(text: CharSequence): Int {
        val cursor = editText.selectionEnd
        if (cursor <= 0 || cursor > text.length) return -1
        var i = cursor - 1
        // Stops at the first whitespace or "@" to the left of the cursor, so a query never holds a
        // space.
        while (i >= 0 && !Character.isWhitespace(text[i]) && text[i] != '@') i--
        if (i < 0 || text[i] != '@') return -1
        // The "@" must start the text or follow whitespace, so text like a@b is not taken as a
        // mention.
        if (i > 0 && !Character.isWhitespace(text[i - 1])) return -1
        // A "@" inside a mention already inserted does not start a new query.
        if (text is Spanned && text.getSpans(i, cursor, MentionSpan::class.java).isNotEmpty()) return -1
        return i
    }

    /** Puts [name] (marked as a mention of [member]) and a space where the typed "@..." is. */
    fun insertMention(member: Member, name: String) {
        val text = editText.text
        val start = mentionStart(text)
        if (start < 0) return
        inserting = true
        try {
            text.replace(start, editText.selectionEnd, "$name ")
            text.setSpan(MentionSpan(member, name), start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            editText.setSelection(start + name.length + 1)
        } finally {
            inserting = false
        }
        supplier.onDismiss()
    }
}
