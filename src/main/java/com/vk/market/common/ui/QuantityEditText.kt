/*
 * An edit field whose text ends with a space and a postfix that the cursor can't enter, and value
 * parses only the number before it. setTextQuantified writes the text in that form.
 */
package com.vk.market.common.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import java.math.BigInteger
import kotlin.math.min

class QuantityEditText : AppCompatEditText {

    var quantityPostfix: CharSequence? = null
        set(value) {
            field = value
            // Counts the postfix plus the separating space, so a three-letter postfix gives 4.
            postfixLength = (value?.length ?: 0) + 1
        }
    private var postfixLength = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Drops the last postfixLength characters and parses the rest. For example, with postfixLength
     * 4 a text of "12" plus a space and a three-letter postfix gives 12, and non-numeric text
     * gives null.
     */
    val value: BigInteger?
        get() = text?.toString()?.substring(0, text!!.length - postfixLength)?.toBigIntegerOrNull()

    // Keeps the selection out of the " postfix" tail
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val maxSel = (text?.length?: Integer.MAX_VALUE) - postfixLength
        val newStart = min(selStart, maxSel)
        val newEnd = min(selEnd, maxSel)
        setSelection(newStart, newEnd)
    }

    fun setTextQuantified(text: CharSequence) {
        setText("$text $quantityPostfix")
        // Places the cursor right after the number, before the space.
        setSelection(text.length)
    }
}
