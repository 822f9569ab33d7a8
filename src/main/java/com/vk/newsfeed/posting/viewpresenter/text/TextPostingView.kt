/*
 * Android view side of a text-posting screen. It wraps the text field from an inflated layout and
 * forwards its edits, taps, selection changes and the clear button to a presenter, which drives
 * the field back through the contract methods. setPresenter must run before attachView, which
 * throws without a presenter and ends by calling onStart. onDestroyView calls onStop and drops the
 * field and clipboard, so later field calls do nothing, except requireEditText, which throws.
 */
package com.vk.newsfeed.posting.viewpresenter.text

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.core.widget.NestedScrollView

import com.vk.common.view.SelectionChangeEditText
import com.vk.core.util.KeyboardUtils
import com.vk.extensions.setInputEnabled
import com.vk.log.L
import com.vk.newsfeed.posting.PostingContractsTextPostingPresenter
import com.vk.newsfeed.posting.PostingContractsTextPostingView

class TextPostingView : PostingContractsTextPostingView, View.OnClickListener {

    private var clipboardManager: ClipboardManager? = null
    private var editText: SelectionChangeEditText? = null
    private var presenter: PostingContractsTextPostingPresenter? = null
    /**
     * Each callback goes straight to the presenter: beforeTextChanged becomes notifyTextChanged
     * and afterTextChanged becomes setEditable.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            presenter?.setEditable(s)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            presenter?.notifyTextChanged(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            presenter?.onTextChanged(s, start, before, count)
        }

    }
    /**
     * The detector is built on the first touch, when editText is already set by attachView, so it
     * gets the field's context; every single tap asks the presenter for the emoji panel.
     */
    private val postTextGestureDetector: GestureDetector by lazy {
        GestureDetector(editText?.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                presenter?.showEmojiPanel()
                return super.onSingleTapUp(e)
            }
        })
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(editText)
    }

    override fun clearFocus() {
        editText?.clearFocus()
    }

    override fun moveCursorToEnd() {
        // With empty text the selection stays where it is; otherwise "abc" puts the cursor at 3.
        val length = editText?.text?.length ?: 0
        if (length == 0) {
            return
        }
        editText?.setSelection(length)
    }

    override fun getSelectionEnd(): Int {
        return editText?.selectionEnd ?: 0
    }

    override fun showKeyboard() {
        KeyboardUtils.showKeyboard(editText)
    }

    override fun setTextSize(dimension: Float) {
        // A failure to apply the size is logged instead of thrown.
        try {
            editText?.textSize = dimension
        } catch (e: Exception) {
            L.e(e)
        }
    }

    override fun setTypeface(typeface: Typeface?) {
        editText?.typeface = typeface
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun attachView(view: View) {
        val editText = view.findViewById<SelectionChangeEditText>(R.id.text)
        editText.addTextChangedListener(textWatcher)
        // The presenter also listens to selection changes, and a missing presenter throws here.
        editText.setSelectionChangeListener(presenter ?: throw NullPointerException())
        editText.setOnTouchListener { _, event -> postTextGestureDetector.onTouchEvent(event) }
        editText.onFocusChangeListener = FocusSelectionListener(editText)
        this.editText = editText

        val scrollView = view.findViewById<NestedScrollView>(R.id.posting_top_scrollable_container)
        // This is null when the service is absent or of another type, and getClipData then returns
        // null.
        val clipboard = view.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        this.clipboardManager = clipboard

        val clear = view.findViewById<View>(R.id.posting_clear)
        clear.setOnClickListener(this)
        // onStart runs only after the listeners and the editText reference are in place.
        presenter?.onStart()
    }

    override fun setPresenter(presenter: PostingContractsTextPostingPresenter?) {
        this.presenter = presenter
    }

    override fun getPresenter(): PostingContractsTextPostingPresenter? {
        return presenter
    }

    // A position of -1 means the current cursor position
    override fun insertText(text: String?, selectionStart: Int) {
        // -1 resolves to the current cursor, or 0 with no field, so insertText("x", -1) with the
        // cursor at 4 inserts at 4.
        val selectionStart = if (selectionStart == -1) editText?.selectionStart ?: 0 else selectionStart
        // A resolved -1, from a field with no selection, falls back to inserting at the start.
        val selectionReplace = if (selectionStart == -1) 0 else selectionStart
        editText?.text?.insert(selectionReplace, text)
    }

    /**
     * After onDestroyView this yields an empty string instead of null.
     */
    override fun getText() = editText?.text ?: ""

    override fun setSelection(i: Int) {
        // Indices from 0 to the length are accepted, so text of length 5 takes 0 through 5, where
        // 5 is the end; anything else is ignored.
        if ((i < 0) or ((editText?.length() ?: 0) < i)) {
            return
        }
        editText?.setSelection(i)
    }

    override fun getClipData(): ClipData? {
        return clipboardManager?.primaryClip
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.posting_clear -> {
                presenter?.clearAll()
            }
        }
    }

    /**
     * The presenter is kept, so setPresenter is not needed again before another attachView.
     */
    override fun onDestroyView() {
        presenter?.onStop()
        editText = null
        clipboardManager = null
    }

    override fun setEditEnabled(enable: Boolean) {
        editText?.setInputEnabled(enable)
    }

    override fun setText(text: CharSequence?) {
        editText?.setText(text)
    }

    override fun requestEditFocus() {
        editText?.requestFocus()
    }

    override fun requireEditText(): EditText {
        return editText ?: throw NullPointerException()
    }

    private class FocusSelectionListener(private val editText: SelectionChangeEditText) : View.OnFocusChangeListener {

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // When the field loses focus the selection collapses to the end of the text, so
            // focusing it again starts there.
            if (!hasFocus) {
                val position = editText.text?.length ?: 0
                editText.setSelection(position, position)
            }
        }

    }

}
