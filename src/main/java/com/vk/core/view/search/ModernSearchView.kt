/*
 * Builds a horizontal search bar in code: an icon, a single-line query field whose keyboard key is
 * set to search, and clear and voice buttons at the end. Every edit, and every change of the voice
 * action or voice mode, passes through updateButtons. That method decides whether the two end
 * buttons show from the field's text, voiceAction and rightIconVoice. Callers supply behaviour as
 * lambdas for the left icon, the voice button and the back key. They read the query directly or as
 * an Rx stream of change events. After setStaticMode the left icon runs only the static click, and
 * a later setActions no longer reaches it.
 */
package com.vk.core.view.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.jakewharton.rxbinding3.InitialValueObservable
import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent
import com.jakewharton.rxbinding3.widget.textChangeEvents
import com.vk.core.util.Screen
import com.vtosters.lite.R

/**
 * The search bar of the lists: a left icon (its action, e.g. back), the query field, a clear
 * button while there is text, and a voice button when voice input is offered. In static mode the
 * bar only opens the search elsewhere when tapped.
 */
class ModernSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val leftIcon = ImageView(context)
    /**
     * Public, so callers can attach their own listeners to the field. The TextWatcher added in
     * init stays attached next to theirs.
     */
    val editText = EditText(context)
    private val clearButton = ImageView(context)
    private val voiceButton = ImageView(context)
    /**
     * Its Boolean result is returned by the lambda, but the click listener in init discards it.
     */
    private var leftAction: (() -> Boolean)? = null
    private var voiceAction: (() -> Unit)? = null
    /**
     * True by default: the voice button then shows only while the field is empty, taking the clear
     * button's place.
     */
    private var rightIconVoice = true

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        leftIcon.setImageResource(R.drawable.ic_search_24)
        // Reads leftAction when the click happens, so a later setActions takes effect without
        // binding the listener again.
        leftIcon.setOnClickListener { leftAction?.invoke() }
        // A fixed id lets Android save and restore the field's view state when the screen is
        // recreated.
        editText.id = R.id.search_view_query
        editText.setSingleLine()
        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Removes the field's default box; setSearchBoxBackground can put one back.
        editText.background = null
        clearButton.setImageResource(R.drawable.ic_clear_24)
        clearButton.contentDescription = context.getString(R.string.music_search_clear)
        clearButton.setOnClickListener { clearQuery() }
        voiceButton.setImageResource(R.drawable.ic_voice_24)
        voiceButton.contentDescription = context.getString(R.string.music_search_voice)
        voiceButton.setOnClickListener { voiceAction?.invoke() }
        // Every icon is a 40dp square, converted to pixels for the current screen.
        val icon = Screen.dp(40)
        addView(leftIcon, LayoutParams(icon, icon))
        // Zero width with weight 1 makes the field take all the width left over by the fixed 40dp
        // icons.
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(clearButton, LayoutParams(icon, icon))
        addView(voiceButton, LayoutParams(icon, icon))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit, including those made by setQuery and clearQuery, so the
            // buttons always follow the text.
            override fun afterTextChanged(s: Editable?) = updateButtons()
        })
        // At construction the text is empty and there is no voice action, so both end buttons
        // start hidden.
        updateButtons()
    }

    private fun updateButtons() {
        // Also treats a null Editable as empty.
        val empty = editText.text.isNullOrEmpty()
        clearButton.visibility = if (empty) View.GONE else View.VISIBLE
        // Example: with a voice action and rightIconVoice true, an empty field shows voice and
        // hides clear; typing "a" swaps them. With rightIconVoice false, voice stays next to
        // clear. Without a voice action, voice never shows.
        voiceButton.visibility = if (voiceAction != null && (empty || !rightIconVoice)) View.VISIBLE else View.GONE
    }

    /** The left icon's action (true: handled) and the voice button's (none: no voice button). */
    fun setActions(left: (() -> Boolean)?, voice: (() -> Unit)?) {
        leftAction = left
        voiceAction = voice
        // Without this call, a voice action set here would not show its button until the next
        // edit.
        updateButtons()
    }

    /** Whether the voice button takes the clear button's place only while the field is empty. */
    fun setRightIconVoice(voice: Boolean) {
        rightIconVoice = voice
        updateButtons()
    }

    /** What the system's back key does while the field has the focus (true: handled). */
    private var backListener: (() -> Boolean)? = null
    /**
     * The key listener reads the listener through this getter when a key arrives, so replacing it
     * needs no new key listener.
     */
    val onActionBackListener: (() -> Boolean)? get() = backListener

    fun setOnActionBackListener(listener: (() -> Boolean)?) {
        backListener = listener
        // Installed on every call, even with a null listener. It consumes only the back key's
        // ACTION_UP, and only when the listener returns true. ACTION_DOWN and all other keys are
        // passed on.
        editText.setOnKeyListener { _, keyCode, event ->
            keyCode == android.view.KeyEvent.KEYCODE_BACK && event.action == android.view.KeyEvent.ACTION_UP &&
                onActionBackListener?.invoke() == true
        }
    }

    /** The left icon's action (true: handled). */
    fun setOnActionIcon(listener: (() -> Boolean)?) = setActions(listener, voiceAction)

    /** Whether the voice button is offered (its action stays as set). */
    fun setVoiceIsAvailable(available: Boolean) {
        voiceButton.isEnabled = available
        // False drops the voice action itself, so the button stays hidden until setActions
        // supplies one again. True only re-enables the view.
        if (!available) voiceAction = null
        updateButtons()
    }

    /** The field's box ([background]: none for a bar that sits on a toolbar of its own). */
    fun setSearchBoxBackground(background: android.graphics.drawable.Drawable?) {
        editText.background = background
    }

    /** Whether the left icon is a back arrow (the bar's action leaves the search) rather than the search icon. */
    fun setBackArrowAllowedInEditMode(allowed: Boolean) {
        // Only the drawable changes; the click still runs leftAction, or the static click after
        // setStaticMode.
        leftIcon.setImageResource(if (allowed) R.drawable.ic_arrow_back_24 else R.drawable.ic_search_24)
    }

    fun setFocusChangeListener(listener: OnFocusChangeListener?) {
        editText.onFocusChangeListener = listener
    }

    fun focusInput() {
        editText.requestFocus()
    }

    fun setHint(@StringRes hint: Int) {
        editText.setHint(hint)
    }

    fun setQuery(query: String) {
        editText.setText(query)
        // Puts the cursor after the new text. setText has already fired the TextWatcher, so the
        // buttons are up to date.
        editText.setSelection(editText.text.length)
    }

    fun getQuery(): String = editText.text.toString()

    fun clearQuery() {
        // Goes through the TextWatcher like any edit, so the clear button hides and the voice
        // button may return.
        editText.setText("")
    }

    /** Back to the bar's first look: the field loses its focus. */
    fun resetState() {
        editText.clearFocus()
        updateButtons()
    }

    /** The new theme's look: no left icon, the back button stands beside the bar. */
    fun applyNewThemeStyle() {
        // GONE also frees the icon's 40dp of width, which the weighted field takes up.
        leftIcon.visibility = View.GONE
    }

    /** The bar only stands for the search: a tap on it (or its field) runs [onClick]. */
    fun setStaticMode(onClick: () -> Unit) {
        // With focus disabled, a tap cannot open the keyboard; it reaches the click listener
        // instead.
        editText.isFocusable = false
        editText.isFocusableInTouchMode = false
        editText.isCursorVisible = false
        editText.setOnClickListener { onClick() }
        // Replaces the listener set in init, so leftAction no longer runs from the icon.
        leftIcon.setOnClickListener { onClick() }
    }

    fun showKeyboard() {
        // The soft keyboard is shown for the focused view, so the field takes focus first.
        editText.requestFocus()
        imm()?.showSoftInput(editText, 0)
    }

    fun hideKeyboard() {
        // Hides the keyboard by the field's window token before dropping focus.
        imm()?.hideSoftInputFromWindow(editText.windowToken, 0)
        editText.clearFocus()
    }

    /**
     * Yields null when the service is not an InputMethodManager; the keyboard calls then do
     * nothing.
     */
    private fun imm() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    /** The changes of the query, the current one first. */
    fun textChanges(): InitialValueObservable<TextViewTextChangeEvent> = editText.textChangeEvents()
}
