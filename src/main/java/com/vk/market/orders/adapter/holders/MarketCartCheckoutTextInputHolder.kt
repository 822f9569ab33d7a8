/*
 * An editable checkout form field that extends the base input row with an EditText. Each bind call
 * sets the field's keyboard type, line limit, hint and text. User edits go through a TextWatcher,
 * which reports a changed string to the bound text listener, and losing focus is reported to the
 * bound focus listener. The holder keeps the last known text in currentText so that text pushed in
 * by bind is not echoed back as a user edit. For that reason bind sets currentText and both
 * listeners before it writes to the view.
 */
package com.vk.market.orders.adapter.holders

import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.LayoutRes
import com.vk.medianative.R
import core.ui.text.spans.ForegroundDynamicColorSpan

class MarketCartCheckoutTextInputHolder(group: ViewGroup, @LayoutRes layoutId: Int = 2131558972) : MarketCartBaseInputHolder(group, layoutId) {
    private val inputView = itemView.findViewById<EditText>(R.id.input_view).apply {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val javaText = s.toString()
                // The new text is compared by string content with the last known value. A setText
                // from bind that carries the same characters therefore does not call the listener,
                // and neither does a change that only touches spans.
                if (!areTextsEqual(s, currentText)) {
                    currentText = javaText
                    textChangeListener?.invoke(javaText)
                }
            }
        })
    }

    /**
     * Gives the base holder the EditText as this row's focus target.
     */
    override fun getFocusView() = inputView
    private val requiredMarkText = SpannableString(" *").apply {
        setSpan(ForegroundDynamicColorSpan(2130968979), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    private var style: Style? = null
    private var textChangeListener: ((text: String) -> Unit)? = null
    private var focusChangeListener: ((hasFocus: Boolean) -> Unit)? = null
    private var currentText = ""

    init {
        // Only focus loss is forwarded, so the focus listener is always called with false.
        inputView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                focusChangeListener?.invoke(hasFocus)
            }
        }
    }

    fun bind(
            label: CharSequence?,
            onTextChanged: ((text: String) -> Unit)?,
            text: CharSequence?,
            hint: CharSequence?,
            description: CharSequence?,
            error: CharSequence?,
            isRequired: Boolean,
            style: Style,
            isEnabled: Boolean,
            onFocusChanged: ((hasFocus: Boolean) -> Unit)?
    ) {
        super.bind(label, description, error, isRequired, isEnabled)
        // The input settings are applied again only when the style differs from the last bound
        // one, so a rebind with the same style leaves inputType and the line settings alone. For
        // example, binding TEXT_AREA after TEXT switches the field to multi-line with at most 7
        // lines.
        if (this.style != style) {
            this.style = style
            when (style) {
                Style.TEXT -> {
                    inputView.isSingleLine = true
                    inputView.maxLines = 1
                    inputView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                }
                Style.TEXT_AREA -> {
                    inputView.isSingleLine = false
                    inputView.maxLines = 7
                    inputView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                }
                Style.NUMBER -> {
                    inputView.isSingleLine = true
                    inputView.maxLines = 1
                    inputView.inputType = InputType.TYPE_CLASS_NUMBER
                }
                Style.PHONE -> {
                    inputView.isSingleLine = true
                    inputView.maxLines = 1
                    inputView.inputType = InputType.TYPE_CLASS_PHONE
                }
            }
        }
        if (!areTextsEqual(hint, inputView.hint)) {
            inputView.hint = hint
        }
        textChangeListener = onTextChanged
        focusChangeListener = onFocusChanged
        // This is set before setText so that the TextWatcher sees equal text and does not report
        // the bound value as an edit. A null text is stored as an empty string.
        currentText = text?.toString() ?: ""
        if (!areTextsEqual(text, inputView.text)) {
            // Focus is cleared before the text is replaced. If the field had focus, this calls the
            // focus listener bound just above with false.
            inputView.clearFocus()
            inputView.setText(text)
        }
    }

    /**
     * Null and empty count as equal, so areTextsEqual(null, "") is true. A String and a Spannable
     * holding the same characters also compare as equal.
     */
    private fun areTextsEqual(first: CharSequence?, second: CharSequence?): Boolean {
        return (first?.toString() ?: "") == (second?.toString() ?: "")
    }

    enum class Style {
        TEXT,
        TEXT_AREA,
        NUMBER,
        PHONE
    }
}
