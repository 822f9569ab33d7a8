/*
 * A checkout text field row with view type 1 that carries its display texts, validation state,
 * style and two optional callbacks for focus changes and text edits. Equality and hashing cover
 * all twelve fields, so the list diff sees any difference as a content change and rebinds the
 * holder.
 */
package com.vk.market.orders.adapter

import com.vk.market.orders.adapter.holders.MarketCartCheckoutTextInputHolder

/**
 * Only isValid and style lack defaults, so every caller must pass them; the remaining fields
 * default to null or false.
 */
class AdapterTextInputItem(
    override val id: String? = null,
    val title: CharSequence? = null,
    val hint: CharSequence? = null,
    val text: CharSequence? = null,
    val description: CharSequence? = null,
    val errorText: String? = null,
    val isValid: Boolean,
    val style: MarketCartCheckoutTextInputHolder.Style?,
    val isAccent: Boolean = false,
    val isRequired: Boolean = false,
    val focusCallback: ((hasFocus: Boolean) -> Unit)? = null,
    val textCallback: ((str: String) -> Unit)? = null
) : MarketCartCheckoutAdapterItem(1, id) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdapterTextInputItem) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (hint != other.hint) return false
        if (text != other.text) return false
        if (description != other.description) return false
        // errorText is a String while the other texts are CharSequence, so styled and plain texts
        // with the same characters may compare unequal depending on their equals.
        if (errorText != other.errorText) return false
        if (isValid != other.isValid) return false
        if (style != other.style) return false
        if (isAccent != other.isAccent) return false
        if (isRequired != other.isRequired) return false
        // Callbacks compare by reference, so a row rebuilt with fresh lambdas is never equal to
        // the old one and is always rebound.
        if (focusCallback != other.focusCallback) return false
        if (textCallback != other.textCallback) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (hint?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (errorText?.hashCode() ?: 0)
        result = 31 * result + (if (isValid) 1 else 0)
        // A null style hashes as 0, like the other nullable fields.
        result = 31 * result + (style?.hashCode() ?: 0)
        result = 31 * result + (if (isAccent) 1 else 0)
        result = 31 * result + (if (isRequired) 1 else 0)
        result = 31 * result + (focusCallback?.hashCode() ?: 0)
        result = 31 * result + (textCallback?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdapterTextInputItem(id=$id, title=$title, hint=$hint, text=$text, description=$description, errorText=$errorText, isValid=$isValid, style=$style, isAccent=$isAccent, isRequired=$isRequired, focusCallback=$focusCallback, textCallback=$textCallback)"
    }
}
